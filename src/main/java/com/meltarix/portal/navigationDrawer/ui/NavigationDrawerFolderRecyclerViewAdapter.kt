/*
 * The drawer folder list is a ListAdapter that diffs submitted Folder lists by id and by equality.
 * It binds each folder's name and unread count into a row and marks the selected folder's row as
 * activated. It also installs a vertical LinearLayoutManager on the given RecyclerView and reports
 * taps as folder ids through onClick. Selection changes go through selectionTracker, which redraws
 * every row.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.stubs.MailboxService.Folder
import de.web.mobile.android.mail.R

class NavigationDrawerFolderRecyclerViewAdapter(recyclerView: RecyclerView, private val onClick: (Long) -> Unit) :
    ListAdapter<Folder, NavigationDrawerFolderRecyclerViewAdapter.FolderViewHolder>(FolderDiff) {

    val selectionTracker = SelectionTracker()

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.navigation_drawer_folder_row, parent, false))

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folder = getItem(position)
        holder.nameTextView.text = folder.name
        // A zero or negative count shows an empty badge, so 3 shows "3" and 0 shows nothing.
        holder.countTextView.text = if (folder.unreadCount > 0) folder.unreadCount.toString() else ""
        holder.itemView.isActivated = selectionTracker.isSelected(folder.id)
        // Each bind sets a new listener that captures this row's folder, so recycled views report
        // the right id.
        holder.itemView.setOnClickListener { onClick(folder.id) }
    }

    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: TextView = view.findViewById(R.id.navigationDrawerFolderNameTextView)
        val countTextView: TextView = view.findViewById(R.id.navigationDrawerCountTextView)
    }

    inner class SelectionTracker {
        /**
         * Null until the first setSelection, so at first no row is activated.
         */
        private var selectedFolderId: Long? = null

        @SuppressLint("NotifyDataSetChanged")
        fun setSelection(folderId: Long) {
            selectedFolderId = folderId
            // Everything is rebound because both the old and the new selected rows must change,
            // and their positions are not tracked.
            notifyDataSetChanged()
        }

        fun isSelected(folderId: Long) = folderId == selectedFolderId
    }

    private object FolderDiff : DiffUtil.ItemCallback<Folder>() {
        override fun areItemsTheSame(oldItem: Folder, newItem: Folder) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Folder, newItem: Folder) = oldItem == newItem
    }
}
