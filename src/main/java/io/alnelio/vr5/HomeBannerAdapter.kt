package io.alnelio.vr5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Used as a RecyclerView Adapter just to provide a [ViewHolder] for the home banner.
 */
class HomeBannerAdapter : RecyclerView.Adapter<HomeBannerAdapter.HomeBannerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeBannerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflatedView = layoutInflater.inflate(R.layout.item_home_banner, parent, false)
        return HomeBannerViewHolder(inflatedView)
    }

    /**
     * Exactly one banner row sits at the top of the list.
     */
    override fun getItemCount(): Int = 1

    /**
     * Static banner layout, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: HomeBannerViewHolder, position: Int) {}

    /**
     * View Holder for the Home Banner.
     *
     * @param view Home Banner View.
     */
    class HomeBannerViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
