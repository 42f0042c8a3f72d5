package com.jaldetra.pathshala;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The slider's page-indicator decoration. homefragment only declares a field of this type and
 * never creates or attaches one, so it has no members of its own.
 */
public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
}
