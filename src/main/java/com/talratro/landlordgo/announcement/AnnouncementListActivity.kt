/*
 * Shows announcements in a RecyclerView with vertical dividers, using either the list passed in
 * the intent or one loaded from the injected service. The source Single is mapped to item view
 * models and wrapped by asResult into a list view model. The result is delivered on the main
 * thread to render, or an error goes to complain. The subscription is kept in a composite that
 * onDestroy disposes.
 */
package com.talratro.landlordgo.announcement

import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration

import com.talratro.landlordgo.announcement.databinding.AnnouncementListBinding
import com.talratro.landlordgo.announcement.databinding.ItemAnnouncementBinding
import com.talratro.landlordgo.base.adapter.DataBindingRecyclerAdapter
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.rx.asResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity

class AnnouncementListActivity : DaggerAppCompatActivity() {

    /**
     * Lazy, so the service is only obtained when the intent carried no announcements.
     */
    @Inject
    lateinit var service: dagger.Lazy<AnnouncementService>

    private lateinit var binding: AnnouncementListBinding

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.announcement_list)
        binding.announcementList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Announcements passed with the intent are shown as they are; otherwise they are loaded from the service
        val source = (intent.getSerializableExtra("announcements") as? List<Announcement>)?.let { Single.just(it) }
            ?: service.get().all()

        val disposable = source
            .map { it.map(Announcement::viewModel) }
            .asResult()
            .map(::AnnouncementListViewModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::render, ::complain)

        // Kept so onDestroy can cancel a load still running when the activity goes away.
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun render(viewModel: AnnouncementListViewModel) {
        // When the view model carries no announcements, the adapter is not replaced and the list
        // stays as it was.
        viewModel.announcements?.let { data ->
            binding.announcementList.adapter = DataBindingRecyclerAdapter(
                data,
                R.layout.item_announcement,
                { itemBinding: ItemAnnouncementBinding, item: AnnouncementViewModel -> itemBinding.viewModel = item }
            )
        }
    }

    private fun complain(e: Throwable) {
        ErrorHandler.handle(e)
    }
}
