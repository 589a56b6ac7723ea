package com.dalmeren.view;

/** Reports a tap on a list item and, where the list offers it, a long press. */
public interface OnItemActionListener<T> {
    void onItemClick(int position, T item);

    default void onItemLongClick(int position, T item) {
    }
}
