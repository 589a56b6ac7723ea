package loadmore.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Subclasses inflate the footer layout and update it per status; loadMoreStatus may be null and
 * must be handled in bindLoadMore.
 */
abstract class LoadMoreView {

    /**
     * 你需要把加载更多的布局，给inflate出来，并且返回
     *
     * @param parent 该布局的父类
     */
    abstract fun createLoadMoreView(parent: ViewGroup?): View

    /**
     * 绑定布局到BaseViewHolder
     *
     * @param holder         BaseViewHolder
     * @param position       Adapter的position
     * @param loadMoreStatus 数据的状态
     */
    abstract fun bindLoadMore(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus?)
}
