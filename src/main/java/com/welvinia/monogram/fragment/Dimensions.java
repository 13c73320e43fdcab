/*
 * Mutable width and height pair of ints with no range checks.
 */
package com.welvinia.monogram.fragment;

class Dimensions {
    int width;
    int height;
}
