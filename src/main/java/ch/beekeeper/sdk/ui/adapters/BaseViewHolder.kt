/*
 * Base view holder that inflates the given layout into the parent's context without attaching it
 * to the parent.
 */
package ch.beekeeper.sdk.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
