/*
 * Backs a RecyclerView feed from the articles list, where each LYArticleInfo's type field picks
 * the row: -1 is a refresh marker, 0 is a news item filled from Baidu CPU data into an
 * LYBaiduNewsView, 3 is a native ad view moved into a container, and any other value gets an
 * EmptyHolder. getItemViewType and onBindViewHolder both read articles by position, so the list
 * has to stay in step with the notifications RecyclerView receives. A refresh-marker click calls
 * readFragment.scrollToTopAndRefresh. A news click sets pending-reward state on that fragment's
 * parent and then hands the click to the SDK data. The adapter never adds to articles; an ad row
 * can only remove itself.
 */
package calmevex.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.base.utils.LYDateUtils;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.tasks.R;
import com.jalbero.tasks.adapter.LYBaiduNewsView;
import com.jalbero.tasks.fragment.LYBaiDuNewsFragment;
import com.jalbero.tasks.fragment.LYBaiDuReadFragment;
import com.jalbero.tasks.model.LYArticleInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Rows in display order. The field is public and filled from outside; an ad row removes its
     * own entry when its SDK reports removal.
     */
    public List<LYArticleInfo> articles = new ArrayList<>();
    /**
     * Shared loader that every news row passes to bindContent; news views are filled only while it
     * is non-null.
     */
    public AQuery query;

    /**
     * The same context creates the AQuery and inflates every row layout.
     */
    public NewsAdapter(Context context) {
        this.context = context;
        query = new AQuery(this.context);
    }


    @Override
    public int getItemCount() {
        // Refresh markers and ad rows each count as one row, like news items.
        return articles.size();
    }

    /**
     * Its scrollToTopAndRefresh is called by refresh rows, and its parent fragment receives the
     * read-reward state on news clicks. While it is null, both clicks skip that work.
     */
    public LYBaiDuReadFragment readFragment;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View types come straight from LYArticleInfo.type via getItemViewType: -1 is a refresh
        // row, 0 a news row and 3 an ad container.
        if (viewType == -1) {
            return new RefreshHolder(LayoutInflater.from(context).inflate(R.layout.ly_item_list_refresh_view, parent, false));
        }
        if (viewType == 0) {
            return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.ly_item_article_baidu, parent, false));
        }
        if (viewType == 3) {
            return new AdHolder(LayoutInflater.from(context).inflate(R.layout.ly_item_article_ad_container, parent, false));

        }
        // Any other type falls through to a holder built with a null item view instead of an
        // inflated layout.
        return new EmptyHolder(null);
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind is stored on each article, so inserting a marker or an ad means adding an
        // LYArticleInfo whose type is -1 or 3.
        return articles.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = articles.get(position).type;
        LYArticleInfo info = articles.get(position);
        // The refresh text is the parsed article time followed by a fixed prompt, and it is also
        // written back into the article's title field.
        if (type == -1) {
            ((RefreshHolder) holder).title.setText(articles.get(position).title = (LYDateUtils.parseArticleTime(info.time) + " 看到这里，点击刷新"));
            ((RefreshHolder) holder).title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a fragment set, tapping the marker does nothing.
                    if (readFragment != null) {
                        readFragment.scrollToTopAndRefresh();
                    }
                }
            });
        } else if (type == 0) {
            // Hides the divider when the next row is a refresh marker, so no line sits directly
            // above it. The bound check keeps the last row from reading past the list: with 5
            // rows, position 4 skips the lookup and shows the divider.
            if (position + 1 < articles.size() && articles.get(position + 1).type == -1) {
                ((NewsHolder) holder).divider.setVisibility(View.GONE);
            } else {
                ((NewsHolder) holder).divider.setVisibility(View.VISIBLE);
            }

            LYBaiduNewsView newsView = ((NewsHolder) holder).newsView;
            IBasicCPUData data = info.iBasicCPUData;
            // With no SDK data, the view's fields and children are not touched here; only the
            // click listener below is set.
            if (data != null) {
                newsView.contentType = data.getType();
                newsView.title = data.getTitle();
                List<String> imageUrls = data.getImageUrls();
                List<String> smallImageUrls = data.getSmallImageUrls();
                // Three or more small images select the three-image layout. Otherwise the first
                // large image, or failing that the thumbnail, becomes the only image and the
                // second and third URLs are cleared, which later selects the large-image layout.
                // For example, two small URLs and one large URL give firstImageUrl equal to the
                // large URL.
                if (smallImageUrls != null && smallImageUrls.size() > 2) {
                    newsView.firstImageUrl = smallImageUrls.get(0);
                    newsView.secondImageUrl = smallImageUrls.get(1);
                    newsView.thirdImageUrl = smallImageUrls.get(2);
                } else if (imageUrls != null && imageUrls.size() > 0) {
                    newsView.firstImageUrl = imageUrls.get(0);
                    newsView.secondImageUrl = "";
                    newsView.thirdImageUrl = "";
                } else {
                    newsView.firstImageUrl = data.getThumbUrl();
                    newsView.secondImageUrl = "";
                    newsView.thirdImageUrl = "";
                }
                // This branch is chosen by the literal compared with contentType. It uses the
                // brand name as author, shows the ad logo with a link, makes the subtitle a link,
                // and picks the app-info or news-info block from isDownloadApp.
                if ("".equalsIgnoreCase(newsView.contentType)) {
                    newsView.author = data.getBrandName();
                    // A null or empty brand name is replaced before binding, so author never stays
                    // null.
                    if (TextUtils.isEmpty(newsView.author)) {
                        newsView.author = "";
                    }
                    newsView.subtitle = "";
                    newsView.adLogoView.setVisibility(View.VISIBLE);
                    newsView.adLogoView.setOnClickListener(new UnionLinkClickListener(newsView));
                    newsView.subtitleView.setClickable(true);
                    newsView.subtitleView.setOnClickListener(new UnionLinkTapListener(newsView));
                    // Download-app items show app name, version, publisher and privacy/permission
                    // links instead of the news info block.
                    newsView.newsInfoLayout.setVisibility(data.isDownloadApp() ? View.GONE : View.VISIBLE);
                    newsView.appInfoLayout.setVisibility(data.isDownloadApp() ? View.VISIBLE : View.GONE);
                    newsView.appNameView.setText(data.getBrandName());
                    newsView.appVersionView.setText("" + data.getAppVersion());
                    newsView.appPublisherView.setText(data.getAppPublisher());
                    newsView.privacyView.setOnClickListener(new PrivacyClickListener(newsView, data));
                    newsView.permissionView.setOnClickListener(new PermissionClickListener(newsView, data));
                } else {
                    // The other content types reset the app block, news block and ad logo
                    // visibility, which a reused view may still carry from an earlier row.
                    newsView.appInfoLayout.setVisibility(View.GONE);
                    newsView.newsInfoLayout.setVisibility(View.VISIBLE);
                    newsView.adLogoView.setVisibility(View.GONE);
                    // News and image items both take the author and a formatted update time as
                    // subtitle. Content types other than news, image and video leave author and
                    // subtitle as the view last held them.
                    if ("news".equalsIgnoreCase(newsView.contentType)) {
                        newsView.author = data.getAuthor();
                        newsView.subtitle = newsView.formatUpdateTime(data.getUpdateTime());
                    } else if ("image".equalsIgnoreCase(newsView.contentType)) {
                        newsView.author = data.getAuthor();
                        newsView.subtitle = newsView.formatUpdateTime(data.getUpdateTime());
                    } else if ("video".equalsIgnoreCase(newsView.contentType)) {
                        newsView.author = data.getAuthor();
                        // 播放次数，超过一万时按万为单位显示一位小数
                        int playCounts = data.getPlayCounts();
                        StringBuilder builder = new StringBuilder("");
                        // Negative counts show 0, and counts below 10000 show as they are. Larger
                        // counts show in ten-thousands with one truncated digit, which is omitted
                        // when the remainder is 0. For example, 125000 gives 12 with remainder
                        // 5000, so "12.5"; 120000 gives "12"; 10500 gives 1 with remainder 500,
                        // and 500/1000 is 0, so "1.0".
                        if (playCounts < 0) {
                            builder.append(0);
                        } else if (playCounts < 10000) {
                            builder.append(playCounts);
                        } else {
                            builder.append(playCounts / 10000);
                            int remainder = playCounts % 10000;
                            if (remainder > 0) {
                                builder.append(".");
                                builder.append(remainder / 1000);
                            }
                            builder.append("");
                        }
                        newsView.subtitle = builder.toString();
                    }
                }
                // All bindings go through bindContent with the shared AQuery; call sites pass 1
                // for text views and 2 for image views.
                if (query != null) {
                    boolean isVideo = "video".equalsIgnoreCase(newsView.contentType);
                    newsView.bindContent(newsView.titleView, query, newsView.title, 1);
                    // A second and a third URL together select the three-image layout and hide the
                    // large image. Otherwise the large image shows firstImageUrl and the three
                    // small views are hidden.
                    if (!TextUtils.isEmpty(newsView.secondImageUrl) && !TextUtils.isEmpty(newsView.thirdImageUrl)) {
                        newsView.bindContent(newsView.firstImageView, query, newsView.firstImageUrl, 2);
                        newsView.bindContent(newsView.secondImageView, query, newsView.secondImageUrl, 2);
                        newsView.bindContent(newsView.thirdImageView, query, newsView.thirdImageUrl, 2);
                        newsView.largeImageView.setVisibility(View.GONE);
                    } else {
                        newsView.bindContent(newsView.largeImageView, query, newsView.firstImageUrl, 2);
                        newsView.firstImageView.setVisibility(View.GONE);
                        newsView.secondImageView.setVisibility(View.GONE);
                        newsView.thirdImageView.setVisibility(View.GONE);
                    }
                    // The play icon follows the content type on every bind, so a reused view never
                    // keeps a stale icon.
                    newsView.videoIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    newsView.bindContent(newsView.authorView, query, newsView.author, 1);
                    newsView.bindContent(newsView.subtitleView, query, newsView.subtitle, 1);
                }
            }

            ((NewsHolder) holder).newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows bound without SDK data ignore clicks entirely.
                    if (info.iBasicCPUData == null) return;
                    // The reward state lives on the parent fragment; the cast requires
                    // readFragment to be nested inside an LYBaiDuNewsFragment.
                    if (readFragment != null && readFragment.getParentFragment() != null) {
                        LYBaiDuNewsFragment parentFragment = ((LYBaiDuNewsFragment) readFragment.getParentFragment());
                        LYLog.d("BaiDuArticlesAdapter", "onClick: " + info.iBasicCPUData.getTitle());
                        // The pending id is the MD5 of the title, so two items with the same title
                        // share one id.
                        parentFragment.pendingArticleId = LYMd5.md5(info.iBasicCPUData.getTitle());
                        parentFragment.hasPendingReward = true;
                        parentFragment.readLongEnough = false;
                        // Removing message 1 before queuing it again restarts the 5000 ms wait. A
                        // second click within five seconds therefore moves the deadline instead of
                        // leaving two messages queued.
                        parentFragment.messageHandler.removeMessages(1);
                        parentFragment.messageHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    // The SDK click runs after the reward state is set, and it runs whether or not
                    // a fragment is attached.
                    info.iBasicCPUData.handleClick(v);
                }
            });
        } else if (type == 3) {

            AdHolder adHolder = (AdHolder) holder;
            // If the container already holds this ad's view, the bind returns at once. That skips
            // re-adding and re-rendering, and also skips the divider update below.
            if (adHolder.adContainer.getChildCount() > 0 && adHolder.adContainer.getChildAt(0) == info.nativeAdInfo.adViewGroup) {
                return;
            }
            if (adHolder.adContainer.getChildCount() > 0) {
                adHolder.adContainer.removeAllViews();
            }
            // A view can have only one parent, so the ad view is detached from any container it
            // still sits in, such as another reused holder's. Without this, addView throws
            // IllegalStateException.
            ViewGroup oldParent = (ViewGroup) info.nativeAdInfo.adViewGroup.getParent();
            if (oldParent != null) {
                oldParent.removeView(info.nativeAdInfo.adViewGroup);
            }
            adHolder.adContainer.addView(info.nativeAdInfo.adViewGroup);
            // When the ad reports removal, its article is dropped and the whole list redrawn.
            // Every bind that reaches here replaces the listener.
            info.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                @Override
                public void removeItem(View view, NativeAdInfo nativeAdInfo) {
                    articles.remove(info);
                    notifyDataSetChanged();
                }

                @Override
                public void onClick(NativeAdInfo nativeAdInfo) {

                }
            });
            // Rendering runs only after the ad view is attached to this row's container.
            info.nativeAdInfo.adRender();

            // Same divider rule as news rows: no divider directly above a refresh marker.
            if (position + 1 < articles.size() && articles.get(position + 1).type == -1) {
                ((AdHolder) holder).divider.setVisibility(View.GONE);
            } else {
                ((AdHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows the slot and not the article when rows are
        // inserted or removed.
        return position;
    }

    /**
     * Holds the LYBaiduNewsView and divider looked up in the news row layout.
     */
    public class NewsHolder extends RecyclerView.ViewHolder {
        public LYBaiduNewsView newsView;
        public View divider;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            newsView = itemView.findViewById(R.id.nativeCPUView);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the container that receives a native ad's view, plus the row divider.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public ViewGroup adContainer;
        public View divider;

        public AdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for unrecognised view types; it keeps only the view it is given.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the text view that shows the refresh prompt and takes the refresh click.
     */
    public class RefreshHolder extends RecyclerView.ViewHolder {
        public TextView title;


        public RefreshHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }

    }
}
