package com.garsadex.sdk.utils.dialog;

/**
 * Priority of an SDK dialog: a heavier one replaces a lighter one that is showing.
 */
public enum DialogWeight {
    LOW(0), MEDIA(1), HIGH(2);

    private final int weight;

    DialogWeight(int weight) {
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }
}
