package com.mivorio.dev612866.app666909;

/**
 * The type of a field that the photo viewers declare and leave unused.
 */
public class ViewState {
}
