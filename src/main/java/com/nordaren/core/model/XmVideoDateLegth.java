package com.nordaren.core.model;

/**
 * Length of a received video frame.
 */
public class XmVideoDateLegth {
    private int dateLegth;

    public int getDateLegth() {
        return dateLegth;
    }

    public void setDateLegth(int dateLegth) {
        this.dateLegth = dateLegth;
    }
}
