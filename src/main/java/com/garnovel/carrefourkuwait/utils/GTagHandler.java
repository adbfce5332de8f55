package com.garnovel.carrefourkuwait.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Handles the list tags Html.fromHtml leaves to the caller: ul and ol items start on their own
 * line with a bullet or their number. Html itself renders ul/li from Android N on, so there only
 * ol reaches this handler.
 */
public class GTagHandler implements Html.TagHandler {
    /**
     * One entry per open list: 0 for ul, otherwise the number of the last ol item written.
     */
    private final Stack<Integer> lists = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                lists.push(0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(1);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startLine(output);
                if (lists.isEmpty() || lists.peek() == 0) {
                    output.append("\u2022 ");
                } else {
                    int number = lists.pop();
                    output.append(String.valueOf(number)).append(". ");
                    lists.push(number + 1);
                }
            } else {
                startLine(output);
            }
        }
    }

    private void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
