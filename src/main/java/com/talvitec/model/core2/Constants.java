/*
 * Colours for drawing the model; as interface fields they are implicitly public static final, so a
 * class implementing this interface uses them by plain name.
 */
package com.talvitec.model.core2;

import java.awt.Color;

/**
 * Colours of the drawn model.
 */
public interface Constants {
    Color AREA_SELECT_COL = new Color(0, 0, 200);
    Color EMPH_COL = Color.RED;
    Color MOUSE_OVER_REL_COL = new Color(255, 128, 0);
    Color NAIL_COL = Color.BLACK;
    Color NAIL_FILL_COL = Color.GRAY;
    Color PROCESS_FILL_COL = Color.WHITE;
    Color SELECTED_COL = Color.BLUE;
    Color STATE_FILL_COL = new Color(160, 200, 255);
    Color STATE_INIT_OUTLINE_COL = Color.BLACK;
    Color STATE_OUTLINE_COL = Color.BLACK;
    Color TRANS_COL = Color.DARK_GRAY;
}
