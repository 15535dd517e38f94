/*
 * Shows exactly one tappable card in a RecyclerView and sends each tap to the callback passed in
 * at construction. The holder wires up the click once, when it is created, so binding has nothing
 * to do.
 */
package io.alnelio.vr5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class AddProfileCardAdapter(private val onClick: () -> Unit) :
        RecyclerView.Adapter<AddProfileCardAdapter.AddProfileCardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddProfileCardViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        val inflatedView: View = layoutInflater
                .inflate(R.layout.item_home_add_profile_card, parent, false)
        return AddProfileCardViewHolder(inflatedView, onClick)
    }

    /**
     * This adapter always reports a single item, so the card appears once wherever it sits in a
     * combined list.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: AddProfileCardViewHolder, position: Int) {}

    class AddProfileCardViewHolder(itemView: View, val onClick: () -> Unit) :
            RecyclerView.ViewHolder(itemView) {
        private val addProfileCard: CardView = itemView
                .findViewById(R.id.item_home_add_profile_card_add_button)

        /**
         * The listener is attached here rather than in onBindViewHolder because the callback is
         * fixed for the holder's lifetime.
         */
        init {
            addProfileCard.setOnClickListener { onClick() }
        }
    }
}
