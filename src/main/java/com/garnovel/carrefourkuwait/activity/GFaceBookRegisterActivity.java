/*
 * Shows a registration form pre-filled from the Facebook profile passed in the "FACE_BOOK_VALUES"
 * extra. The name is always written; email and last name are written only when they are not null.
 */
package com.garnovel.carrefourkuwait.activity;

import android.os.Bundle;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.model.GFaceBookUserData;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GFaceBookRegisterActivity extends GBaseActivity {

    private GFaceBookUserData gFaceBookUserData;
    /*
           CALL BACK METHODS
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_register);
        gFaceBookUserData = this.getUserData();
        initViews();
    }

    /*
            INNER METHODS
     */
    private void initViews() {
        //set the data from facebook
        GUtils.setValueToView(findViewById(R.id.first_name), getUserData().getName());
        // The null checks leave a field's existing layout text in place when Facebook returned no
        // value for it.
        if(getUserData().getEmail()!=null)
        {
            GUtils.setValueToView(findViewById(R.id.email_id), getUserData().getEmail());}
        if(getUserData().getLastName()!=null)
        {
            GUtils.setValueToView(findViewById(R.id.last_name), getUserData().getLastName());
        }
    }

    /**
     * Returns null when the extra is absent; initViews dereferences the result directly, so
     * callers must supply this extra.
     */
    private GFaceBookUserData getUserData() {
        return (GFaceBookUserData) getIntent().getSerializableExtra("FACE_BOOK_VALUES");
    }
}
