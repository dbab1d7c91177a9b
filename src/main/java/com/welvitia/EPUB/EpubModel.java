/*
 * Declares an empty class with no fields or methods.
 */
package com.welvitia.EPUB;

public class EpubModel{
}
