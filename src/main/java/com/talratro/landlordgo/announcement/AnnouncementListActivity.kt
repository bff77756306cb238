package com.talratro.landlordgo.announcement

import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration

import com.talratro.landlordgo.announcement.databinding.AnnouncementListBinding
import com.talratro.landlordgo.announcement.databinding.ItemAnnouncementBinding
import com.talratro.landlordgo.core.adapter.DataBindingRecyclerAdapter
import com.talratro.landlordgo.core.logging.errors.ErrorLogger
import com.talratro.landlordgo.core.rx.asResult

import j.a.q_2

import javax.inject.Inject

class AnnouncementListActivity : g.b.f.b() {

    @Inject
    lateinit var service: g.a<AnnouncementService>

    private lateinit var binding: AnnouncementListBinding

    private val disposables: j.a.u.a = j.a.u.a()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.announcement_list)
        binding.announcementList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Announcements passed with the intent are shown as they are; otherwise they are loaded from the service
        val source = (intent.getSerializableExtra("announcements") as? List<Announcement>)?.let { q_2.r(it) }
            ?: service.get().all()

        // Each Announcement is mapped to its AnnouncementViewModel, and the asResult outcome is
        // wrapped in an AnnouncementListViewModel before it reaches render or complain.
        val disposable = source
            .s { it.map(Announcement::viewModel) }
            .asResult()
            .f0(::AnnouncementListViewModel)
            .j0(j.a.t.c.a.a())
            .u0(::render, ::complain)

        disposables.b(disposable)
    }

    override fun onDestroy() {
        disposables.e()
        super.onDestroy()
    }

    private fun render(viewModel: AnnouncementListViewModel) {
        // A null announcements list leaves the current adapter in place. Any non-null list, even
        // an empty one, replaces the adapter.
        viewModel.announcements?.let { data ->
            binding.announcementList.adapter = DataBindingRecyclerAdapter(
                data,
                R.layout.item_announcement,
                { itemBinding: ItemAnnouncementBinding, item: AnnouncementViewModel -> itemBinding.viewModel = item }
            )
        }
    }

    /**
     * Errors are only logged, and nothing on screen changes.
     */
    private fun complain(e: Throwable) {
        ErrorLogger.logError(e)
    }
}
