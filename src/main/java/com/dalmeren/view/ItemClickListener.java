package com.dalmeren.view;

/** Reports the tapped item of a list and its position. */
public interface ItemClickListener<T> {
    void onItemClick(int position, T item);
}
