/*
 * Binds a list of circle topics to a ListView, one row per topic. Each row shows the poster's
 * avatar, name, badge and tags, the publish time and text, either a single scaled image or a grid
 * of square images, an optional link card, like and comment counts, inline comments, and a
 * slide-out menu. getView recycles rows through a Holder and reuses child views inside the image
 * and comment containers instead of rebuilding them. Click listeners read the row position stored
 * under a view tag and open the image viewer, diary or web screen, or pass like and comment taps
 * to the ITopicListener. At most one row menu is tracked as open; its position, view and the
 * item's isExpanded flag are kept in step and reset before the list is replaced or shrunk.
 * setListView must run before loadImage or any menu handling, since both read visible positions
 * from the stored ListView.
 */
package com.galvebex.healthaide.club.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.club.model.ItemCircleTopicUrl;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;

import java.util.ArrayList;
import java.util.List;

public class AdapterListCircle extends BaseAdapter {

    private Activity mActivity;

    private RequestQueue mQueue;

    private List<ItemCircleTopic> mItems;

    /**
     * Per-position lists of image loads, keyed by adapter position; getView records an entry for
     * each bound row and loadImage later prunes it to the rows on screen.
     */
    private SparseArray<List<ItemLoadImage>> mLoadImages;

    private OnImageClickListener mOnImageClick;

    private OnAvatarClickListener mOnAvatarClick;

    private OnUrlClickListener mOnUrlClick;

    private OnMenuClickListener mOnMenuClick;

    private OnMenuLeftClickListener mOnMenuLeftClick;

    private OnMenuRightClickListener mOnMenuRightClick;

    private ITopicListener mTopicListener;

    /**
     * View tag key under which clickable children store their row position: an Integer for most
     * views and a "<position>split<index>" String for grid images.
     */
    private int TAG_VIEW_POSITION = R.id.id_view_position_tag;

    /**
     * Adapter position of the row whose menu is open, or -1 when none is; resetExpanded and
     * changeItemMenuStatus test for -1 before touching an item.
     */
    private int mExpandedPosition = -1;

    /**
     * True while a menu animation runs, so changeItemMenuStatus drops taps until the 200 ms
     * animation ends.
     */
    private boolean mIsExpanding;

    /**
     * Row view showing the open menu; it may since have been recycled, so it is only animated when
     * its position is still visible.
     */
    private View mExpandedView;

    private ListView mListView;

    public AdapterListCircle(Activity activity, RequestQueue queue, ITopicListener topicListener) {
        super();
        mActivity = activity;
        mQueue = queue;

        mOnImageClick = new OnImageClickListener();
        mOnAvatarClick = new OnAvatarClickListener();
        mOnUrlClick = new OnUrlClickListener();
        mOnMenuClick = new OnMenuClickListener();
        mOnMenuLeftClick = new OnMenuLeftClickListener();
        mOnMenuRightClick = new OnMenuRightClickListener();
        mTopicListener = topicListener;

        mItems = new ArrayList<>();
        mLoadImages = new SparseArray<>();
    }

    /**
     * Must be called before the list is used, because loadImage and the menu code read visible
     * positions and header counts from this ListView.
     */
    public void setListView(ListView listView) {
        mListView = listView;
        mListView.setAdapter(this);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemCircleTopic getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when topics are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; the Holder is stored as the view
        // tag, so a recycled row skips every findViewById call.
        View view = null;
        Holder holder = null;
        if (convertView == null) {
            view = View.inflate(mActivity, R.layout.item_circle_topic, null);
            holder = new Holder();
            holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_item_circle_avatar);
            holder.tvName = (TextView) view.findViewById(R.id.tv_item_circle_name);
            holder.ivCoach = (ImageView) view.findViewById(R.id.iv_item_circle_coach);
            holder.layTags = (FlowLayout) view.findViewById(R.id.lay_item_circle_tags);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_item_circle_time);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_item_circle_content);
            holder.layImageDivide = view.findViewById(R.id.lay_item_circle_image_divide);
            holder.layImages = (FlowLayout) view.findViewById(R.id.lay_item_circle_images);
            holder.layUrlDivide = view.findViewById(R.id.lay_item_circle_url_divide);
            holder.layUrl = view.findViewById(R.id.lay_item_circle_url);
            holder.ivUrl = (ImageView) view.findViewById(R.id.iv_item_circle_url);
            holder.tvUrl = (TextView) view.findViewById(R.id.tv_item_circle_url);
            holder.tvUpCount = (TextView) view.findViewById(R.id.tv_item_circle_up);
            holder.tvCommentCount = (TextView) view.findViewById(R.id.tv_item_circle_comment);
            holder.ivMenu = view.findViewById(R.id.iv_item_circle_menu);
            holder.layMenu = view.findViewById(R.id.lay_item_circle_menu);
            holder.layMenuLeft = view.findViewById(R.id.lay_item_circle_menu_left);
            holder.ivMenuLeft = (ImageView) view.findViewById(R.id.iv_item_circle_menu_left);
            holder.tvMenuLeft = (TextView) view.findViewById(R.id.tv_item_circle_menu_left);
            holder.layMenuRight = view.findViewById(R.id.lay_item_circle_menu_right);
            holder.layComment = view.findViewById(R.id.lay_item_circle_comments);
            holder.layCommentItems = (LinearLayout) view.findViewById(R.id.lay_item_circle_comments_items);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        ItemCircleTopic itemCircleTopic = getItem(position);

        List<ItemLoadImage> loadImages = new ArrayList<ItemLoadImage>();

        ImageUtils.loadImage(mActivity, itemCircleTopic.user.avatar, holder.ivAvatar, R.drawable.default_pic, false, null);
        // The position tag lets the one shared avatar listener find which topic was tapped.
        holder.ivAvatar.setTag(TAG_VIEW_POSITION, position);
        holder.ivAvatar.setOnClickListener(mOnAvatarClick);

        holder.tvName.setText(itemCircleTopic.user.name);

        // Role 1 shows the badge and any other value hides it; both branches are needed because a
        // recycled row may still show the badge of an earlier topic.
        if (itemCircleTopic.user.role == 1) {
            holder.ivCoach.setVisibility(View.VISIBLE);
        } else {
            holder.ivCoach.setVisibility(View.GONE);
        }

        // Tags are rebuilt on every bind, so a recycled row never keeps the tags of another topic.
        holder.layTags.removeAllViews();
        for (int i = 0; i < itemCircleTopic.user.tags.size(); i++) {
            ItemTag itemTag = itemCircleTopic.user.tags.get(i);
            TagLayout tagLayout = new TagLayout(mActivity);
            holder.layTags.addView(tagLayout);
            tagLayout.initTag(TagLayout.Type.FitnessCircle, itemTag.title);
        }

        holder.tvTime.setText(DateUtils.getTimeByOutput(itemCircleTopic.publishTime));

        if (TextUtils.isEmpty(itemCircleTopic.content)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(itemCircleTopic.content);
        }

        // Text gets 10 lines when there are no images and 3 when images follow; with no images,
        // the grid is emptied and hidden together with its divider.
        if (itemCircleTopic.images.size() == 0) {
            holder.tvContent.setMaxLines(10);
            holder.layImages.removeAllViews();
            holder.layImages.setVisibility(View.GONE);
            holder.layImageDivide.setVisibility(View.GONE);
        } else {
            holder.tvContent.setMaxLines(3);

            // The divider above the images only appears when text sits above them.
            if (TextUtils.isEmpty(itemCircleTopic.content)) {
                holder.layImageDivide.setVisibility(View.GONE);
            } else {
                holder.layImageDivide.setVisibility(View.VISIBLE);
            }

            holder.layImages.setVisibility(View.VISIBLE);
            int margin = ScreenUtils.dip2px(mActivity, 5);
            // Image views already in a recycled grid are reused by index; new ones are added only
            // when this topic has more images than the grid holds.
            for (int i = 0; i < itemCircleTopic.images.size(); i++) {

                // On the last image, surplus children left by a topic with more images are
                // removed; for example, a recycled grid holding 5 views bound to 3 images drops
                // views 3 and 4 when i reaches 2.
                if (i == itemCircleTopic.images.size() - 1 && itemCircleTopic.images.size() < holder.layImages.getChildCount()) {
                    holder.layImages.removeViews(itemCircleTopic.images.size(), holder.layImages.getChildCount() - itemCircleTopic.images.size());
                }

                ImageView iv = null;
                if (i < holder.layImages.getChildCount()) {
                    iv = (ImageView) holder.layImages.getChildAt(i);
                } else {
                    iv = new ImageView(mActivity);
                    holder.layImages.addView(iv);
                }

                FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) iv.getLayoutParams();
                // A single image is sized from the topic's own width and height; when either is
                // zero, the product test catches it and both fall back to a square of a fifth of
                // the screen width, written back into the item.
                if (itemCircleTopic.images.size() == 1) {
                    int width = ScreenUtils.getScreenWidth(mActivity);
                    if (itemCircleTopic.imageWidth * itemCircleTopic.imageHeight == 0) {
                        itemCircleTopic.imageWidth = itemCircleTopic.imageHeight = width / 5;
                    }

                    // System images are scaled so that their shorter side is 1/5 of the screen width.
                    if (itemCircleTopic.isSystemImage) {
                        // Example with a 1080 px screen (width / 5 = 216) and a 400x800 system
                        // image: height becomes 800 * 216 / 400 = 432 and width 216. The stored
                        // size is overwritten, so a later bind starts from 216x432 and gets the
                        // same result.
                        if (itemCircleTopic.imageHeight > itemCircleTopic.imageWidth) {
                            itemCircleTopic.imageHeight = itemCircleTopic.imageHeight * (width / 5) / itemCircleTopic.imageWidth;
                            itemCircleTopic.imageWidth = width / 5;
                        } else {
                            itemCircleTopic.imageWidth = itemCircleTopic.imageWidth * (width / 5) / itemCircleTopic.imageHeight;
                            itemCircleTopic.imageHeight = width / 5;
                        }
                    }

                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The bounds are ordered {maxHeight, minHeight, maxWidth, minWidth}: each side
                    // is at most half and at least a fifth of the screen width, as applied by
                    // resizeView.
                    resizeView(iv, itemCircleTopic.imageWidth, itemCircleTopic.imageHeight, new int[]{width / 2, width / 5, width / 2, width / 5});
                } else {
                    // Multi-image cells are square with a side of a fifth of the screen width (0.1
                    // * 2), so a 1080 px screen gives 216 px cells; center crop fills the square.
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    layoutParams.height = (int)(ScreenUtils.getScreenWidth(mActivity) * 0.1 * 2);
                    layoutParams.width = (int)(layoutParams.height * 1.0);
                }

                // The first three cells get only a 5 dp right margin; cells from the fourth on
                // also get a 5 dp top margin.
                if (i < 3) {
                    layoutParams.setMargins(0, 0, margin, 0);
                } else {
                    layoutParams.setMargins(0, margin, margin, 0);
                }

                ImageUtils.loadImage(mActivity, itemCircleTopic.images.get(i), iv, R.drawable.default_pic, true, null);

                // Encodes row position and image index as one String, such as "4split2" for the
                // third image of row 4, which OnImageClickListener splits apart.
                iv.setTag(TAG_VIEW_POSITION, position + "split" + i);
                iv.setOnClickListener(mOnImageClick);
            }
        }

        // The link card shows only when urlData exists, and its divider is hidden when neither
        // text nor images come before it.
        if (itemCircleTopic.urlData == null) {
            holder.layUrl.setVisibility(View.GONE);
            holder.layUrlDivide.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(itemCircleTopic.content) && itemCircleTopic.images.size() == 0) {
                holder.layUrlDivide.setVisibility(View.GONE);
            } else {
                holder.layUrlDivide.setVisibility(View.VISIBLE);
            }
            holder.layUrl.setVisibility(View.VISIBLE);
            holder.tvUrl.setText(itemCircleTopic.urlData.title);

            ImageUtils.loadImage(mActivity, itemCircleTopic.urlData.cover, holder.ivUrl, R.drawable.default_pic, true, null);

            holder.layUrl.setTag(TAG_VIEW_POSITION, position);
            holder.layUrl.setOnClickListener(mOnUrlClick);
        }

        // Each count is shown with a fixed label appended after the number.
        holder.tvCommentCount.setText(itemCircleTopic.commentCount + "评论");
        holder.tvUpCount.setText(itemCircleTopic.upCount + "赞");

        // Comment rows follow the same reuse scheme as the image grid: existing children are
        // rebound by index, extra ones are inflated, and surplus children are trimmed when the
        // last comment is reached.
        if (itemCircleTopic.comments.size() == 0) {
            holder.layComment.setVisibility(View.GONE);
            holder.layCommentItems.removeAllViews();
        } else {
            holder.layComment.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemCircleTopic.comments.size(); i++) {
                View v = null;
                if (i == itemCircleTopic.comments.size() - 1 && itemCircleTopic.comments.size() < holder.layCommentItems.getChildCount()) {
                    holder.layCommentItems.removeViews(itemCircleTopic.comments.size(), holder.layCommentItems.getChildCount() - itemCircleTopic.comments.size());
                }
                if (i < holder.layCommentItems.getChildCount()) {
                    v = holder.layCommentItems.getChildAt(i);
                } else {
                    v = View.inflate(mActivity, R.layout.view_circle_topic_item_comment, null);
                    holder.layCommentItems.addView(v);
                }

                TextView name = (TextView) v.findViewById(R.id.tv_item_circle_comment_name);
                name.setText(itemCircleTopic.comments.get(i).userName + ": ");

                TextView content = (TextView) v.findViewById(R.id.tv_item_circle_comment_content);
                content.setText(itemCircleTopic.comments.get(i).content);
            }

        }

        holder.ivMenu.setTag(TAG_VIEW_POSITION, position);
        holder.ivMenu.setOnClickListener(mOnMenuClick);

        // Menu width is set without animation on bind, 180.5 dp when the item is marked expanded
        // and 0 otherwise, so a recycled row shows the right state; binding the expanded item also
        // points mExpandedView at this view.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layMenu.getLayoutParams();
        if (itemCircleTopic.isExpanded) {
            layoutParams.width = ScreenUtils.dip2px(mActivity, 180.5f);
            mExpandedView = view;
        } else {
            layoutParams.width = 0;
        }
        holder.layMenu.setLayoutParams(layoutParams);

        // hasUp equal to 1 selects the pressed icon and the liked label; any other value shows the
        // plain state.
        if (itemCircleTopic.hasUp == 1) {
            holder.ivMenuLeft.setImageResource(R.drawable.button_like_press);
            holder.tvMenuLeft.setText("已赞");
        } else {
            holder.ivMenuLeft.setImageResource(R.drawable.button_like);
            holder.tvMenuLeft.setText("赞");
        }

        // Both menu buttons carry the row position for their shared listeners.
        holder.layMenuLeft.setTag(TAG_VIEW_POSITION, position);
        holder.layMenuRight.setTag(TAG_VIEW_POSITION, position);
        holder.layMenuLeft.setOnClickListener(mOnMenuLeftClick);
        holder.layMenuRight.setOnClickListener(mOnMenuRightClick);

        // SparseArray.append falls back to put when the key is not the largest, so rebinding a
        // position replaces its earlier entry.
        mLoadImages.append(position, loadImages);
        return view;
    }

    /**
     * Starts image loads only for rows on screen, then drops recorded entries for rows that have
     * scrolled away. Visible list positions are shifted by the header count to match adapter
     * positions; for example, with one header and visible list positions 3 to 6, adapter rows 2 to
     * 5 are checked.
     */
    public void loadImage() {
        if (mLoadImages.size() > 0) {
            SparseArray<List<ItemLoadImage>> loadImages = new SparseArray<>();
            // Load visible images on the screen
            int position = 0;
            for (int i = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount(); i <= mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount(); i++) {
                position = i;
                if (mLoadImages.get(position) != null) {
                    loadImages.append(position, mLoadImages.get(position));
                    for (int k = 0; k < mLoadImages.get(position).size(); k++) {
                        ItemLoadImage item = mLoadImages.get(position).get(k);
                        VolleyUtils.loadImage(mQueue, item.url, item.iv, item.defaultRes, true, null);
                    }
                }
            }

            // mLoadImages is rebuilt from the visible subset, so only on-screen rows stay recorded
            // until later getView calls add more.
            mLoadImages.clear();
            for (int i = 0; i < loadImages.size(); i++) {
                int key = loadImages.keyAt(i);
                mLoadImages.append(key, loadImages.get(key));
            }
        }
    }

    /**
     * Fits a source size into {maxHeight, minHeight, maxWidth, minWidth}, keeping the aspect ratio
     * where it can. When the shape is too extreme to meet both limits, the long side is clamped to
     * its maximum and the short side to its minimum, and the ratio is lost. The scaling divides by
     * the source sizes, so both must be nonzero, and the view must already have layout params.
     */
    public static void resizeView(View view, int originWidth, int originHeight, int maxMin[]) {
        int maxHeight = maxMin[0];
        int minHeight = maxMin[1];
        int maxWidth = maxMin[2];
        int minWidth = maxMin[3];

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Vertical rectangle
        if (originHeight > originWidth) {
            // A tall image is too narrow when widening it to minWidth would push its height past
            // maxHeight; it is then clamped. Example with bounds {540, 216, 540, 216}: 100x1000
            // gives 1000 * 216 = 216000 > 100 * 540 = 54000, so the view becomes 216 wide and 540
            // tall.
            if ((originHeight * minWidth) > (originWidth * maxHeight)) {
                layoutParams.height = maxHeight;
                layoutParams.width = minWidth;
            } else {
                // Otherwise a too-tall image is scaled down to maxHeight, so 400x800 becomes
                // 270x540. One below maxHeight keeps its size if it is wide enough, or is scaled
                // up to minWidth, so 100x150 becomes 216x324; the check above keeps that height
                // within maxHeight.
                if (originHeight >= maxHeight) {
                    layoutParams.height = maxHeight;
                    layoutParams.width = originWidth * maxHeight / originHeight;
                } else {
                    if (originWidth >= minWidth) {
                        layoutParams.width = originWidth;
                        layoutParams.height = originHeight;
                    } else {
                        layoutParams.width = minWidth;
                        layoutParams.height = (originHeight * minWidth) / originWidth;
                    }
                }
            }
        } else { // Horizontal rectangle
            // Wide and square images take this branch, which mirrors the tall case with width and
            // height swapped; with the same bounds, 800x400 exceeds maxWidth 540 and becomes
            // 540x270.
            if ((originWidth * minHeight) > (originHeight * maxWidth)) {
                layoutParams.width = maxWidth;
                layoutParams.height = minHeight;
            } else {
                if (originWidth >= maxWidth) {
                    layoutParams.width = maxWidth;
                    layoutParams.height = (originHeight * maxWidth) / originWidth;
                } else {
                    if (originHeight > minHeight) {
                        layoutParams.width = originWidth;
                        layoutParams.height = originHeight;
                    } else {
                        layoutParams.height = minHeight;
                        layoutParams.width = (originWidth * minHeight) / originHeight;
                    }
                }
            }
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Splits the "<position>split<index>" tag set in getView and opens the image viewer on the
     * topic's image list at that index.
     */
    class OnImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String[] positionInfo = ((String)v.getTag(TAG_VIEW_POSITION)).split("split");
            int position = Integer.parseInt(positionInfo[0]);
            int index = Integer.parseInt(positionInfo[1]);
            ActivityImageViewer
                    .redirectToActivity(mActivity, getItem(position).images, index);
        }

    }

    /**
     * User id 0 counts as unknown and only shows a toast; any other id opens ActivityFitnessDiary
     * with the id passed as a String.
     */
    class OnAvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag(TAG_VIEW_POSITION);
            if (getItem(position).user.id == 0) {
                ToastUtils.show("无法取得用户信息");
            } else {
                ActivityFitnessDiary.redirectToActivity(mActivity, "" + getItem(position).user.id);
            }
        }

    }

    /**
     * Opens the topic link in ActivityWeb with its title and cover, and does nothing when the
     * topic has no link data.
     */
    class OnUrlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag(TAG_VIEW_POSITION);
            ItemCircleTopicUrl itemCircleTopicUrl = getItem(position).urlData;
            if (itemCircleTopicUrl != null) {
                ActivityWeb.redirectToActivityWithShareImage(mActivity, itemCircleTopicUrl.url, itemCircleTopicUrl.title, itemCircleTopicUrl.cover);
            }
        }

    }

    /**
     * The menu button's parent is passed as the row view, and the menu panel is looked up beneath
     * it, so the panel must be a descendant of that parent.
     */
    class OnMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag(TAG_VIEW_POSITION);
            changeItemMenuStatus(mListView, (View)v.getParent(), position);
        }

    }

    /**
     * The icon and label are flipped at once from the item's current hasUp value; the item's own
     * hasUp is not changed here but left to onClickUp. The open menu is closed afterwards.
     */
    class OnMenuLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag(TAG_VIEW_POSITION);

            if (getItem(position).hasUp == 0) {
                ImageView ivMenuLeft = (ImageView)v.findViewById(R.id.iv_item_circle_menu_left);
                ivMenuLeft.setImageResource(R.drawable.button_like_press);
                TextView tvMenuLeft = (TextView)v.findViewById(R.id.tv_item_circle_menu_left);
                tvMenuLeft.setText("已赞");
            } else {
                ImageView ivMenuLeft = (ImageView)v.findViewById(R.id.iv_item_circle_menu_left);
                ivMenuLeft.setImageResource(R.drawable.button_like);
                TextView tvMenuLeft = (TextView)v.findViewById(R.id.tv_item_circle_menu_left);
                tvMenuLeft.setText("赞");
            }

            mTopicListener.onClickUp(position);
            shrinkAllMenu();
        }

    }

    /**
     * Hands the comment action to the listener by position and then closes the open menu.
     */
    class OnMenuRightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag(TAG_VIEW_POSITION);
            mTopicListener.onClickComment(position);
            shrinkAllMenu();
        }

    }

    /**
     * Animates the recorded menu closed and clears the tracking state; nothing happens when no row
     * view is recorded.
     */
    public void shrinkAllMenu() {
        if (mExpandedView != null) {
            changeItemMenuStatus(mExpandedView, false);
            mExpandedView = null;
            getItem(mExpandedPosition).isExpanded = false;
            mExpandedPosition = -1;
        }
    }

    /**
     * Toggles one row's menu so that at most one is tracked as open. Tapping the open row closes
     * it; tapping another row closes the old one and opens the new one. The old view is only
     * animated when its position is in the visible range, because off screen its recorded view may
     * already serve another row; its item flag is cleared either way, so a later bind draws it
     * closed. Taps are dropped while an animation runs or when the position is out of range.
     */
    public void changeItemMenuStatus(ListView listView, View itemView, int position) {
        if (position < getCount() && !mIsExpanding) {
            // Set before the animation starts so a second tap arriving before it begins is
            // ignored; onAnimationEnd clears it.
            mIsExpanding = true;

            if (position == mExpandedPosition) {
                changeItemMenuStatus(itemView, false);
                mExpandedView = null;
                getItem(position).isExpanded = false;
                mExpandedPosition = -1;
            } else {
                if (mExpandedPosition != -1) {
                    if (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() <= mExpandedPosition &&
                            mExpandedPosition <= listView.getLastVisiblePosition() - listView.getHeaderViewsCount()) {
                        changeItemMenuStatus(mExpandedView, false);
                    }
                    getItem(mExpandedPosition).isExpanded = false;
                }
                changeItemMenuStatus(itemView, true);
                mExpandedPosition = position;
                mExpandedView = itemView;
                getItem(position).isExpanded = true;
            }
        }
    }

    /**
     * Change expansion status, animation effect
     */
    private void changeItemMenuStatus(View itemView, boolean isExpanded) {
        // Animates the panel width between 0 and 180.5 dp over 200 ms. The animated fraction runs
        // from 0 to 1 when opening and from 1 to 0 when closing, and each frame reapplies the
        // layout params so the row lays itself out again.
        final View layMenu = itemView.findViewById(R.id.lay_item_circle_menu);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(200);
        if (isExpanded) {
            valueAnimator.setFloatValues(0, 1.0f);
        } else {
            valueAnimator.setFloatValues(1.0f, 0);
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsExpanding = true;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsExpanding = false;
                super.onAnimationEnd(animation);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                int width = ScreenUtils.dip2px(mActivity, 180.5f);
                layMenu.getLayoutParams().width = (int) (width * ratio);
                layMenu.setLayoutParams(layMenu.getLayoutParams());
            }
        });
        valueAnimator.start();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mTopicListener.onLoadImage();
    }

    /**
     * Clears the open-menu state without animating; it must run while the old items are still in
     * the list, because it reads the item at the stored position.
     */
    private void resetExpanded() {
        if (mExpandedPosition != -1) {
            getItem(mExpandedPosition).isExpanded = false;
        }
        mExpandedPosition = -1;
        mExpandedView = null;
    }

    /**
     * Replaces every topic; resetExpanded runs before the clear so the old expanded item is still
     * reachable.
     */
    public void notifyDataSetChanged(List<ItemCircleTopic> items) {
        resetExpanded();
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a page of topics; null or empty input leaves the list unchanged and skips the
     * refresh. The open menu is kept, since appending does not move existing positions.
     */
    public void notifyDataSetChangedLoadMore(List<ItemCircleTopic> items) {
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range position skips the removal but still refreshes the list; a valid removal
     * first clears the open menu, since later rows shift down by one.
     */
    public void remove(int position) {
        if (position < getCount()) {
            resetExpanded();
            mItems.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so recycled rows are rebound without lookups; it is filled once
     * per inflated row.
     */
    public static class Holder {

        public ImageView ivAvatar;

        public TextView tvName;

        public ImageView ivCoach;

        public FlowLayout layTags;

        public TextView tvTime;

        public TextView tvContent;

        public View layImageDivide;

        public FlowLayout layImages;

        public View layUrlDivide;

        public View layUrl;

        public ImageView ivUrl;

        public TextView tvUrl;

        public TextView tvUpCount;

        public TextView tvCommentCount;

        public View ivMenu;

        /**
         * Slide-out menu panel; a width of 0 means closed and 180.5 dp means open.
         */
        public View layMenu;

        public View layMenuLeft;

        public ImageView ivMenuLeft;

        public TextView tvMenuLeft;

        public View layMenuRight;

        public View layComment;

        public LinearLayout layCommentItems;

    }

    /**
     * Callbacks to the host: onLoadImage after each data refresh, and like or comment taps
     * reported by adapter position.
     */
    public interface ITopicListener {

        void onLoadImage();

        void onClickUp(int position);

        void onClickComment(int position);

    }

}
