/*
 * Names a list type of GLeaflet items and adds nothing to ArrayList.
 */
package com.garnovel.carrefourkuwait.model;

import java.util.ArrayList;

public class GLeaflets extends ArrayList<GLeaflet> {

}
