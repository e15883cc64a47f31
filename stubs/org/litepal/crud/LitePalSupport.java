/*
 * Stand-in for LitePal's model base class (LitePal is not served by a registry): a model's fields
 * are the columns of its table in LitePal's store.
 */
package org.litepal.crud;

/**
 * This is empty in this stub, while LitePal's base class gives models save and delete.
 */
public class LitePalSupport {
}
