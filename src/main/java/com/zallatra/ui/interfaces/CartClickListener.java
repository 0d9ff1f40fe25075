/*
 * Reports cart row actions: open, wish, quantity change with an id, and delete.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Cart;

public interface CartClickListener {

    void onItemClick(Cart cart, int position);

    void onWishClick(Cart cart, int position);

    void onQuantityClick(Cart cart, int position, int id);

    void onDeleteClick(Cart cart, int position);
}
