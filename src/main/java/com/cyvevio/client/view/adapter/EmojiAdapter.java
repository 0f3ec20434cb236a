/*
 * Pages a fixed set of emoji across a ViewPager, 15 per page in a 3-row GridView. The constructor
 * loads drawables, uids and texts from resource arrays into three lists indexed alike.
 * instantiateItem slices each list for the page and hands the slices to GridAdapter, which binds
 * icon, text and uid into a holder stored as each cell's tag. A tap reads that uid back and
 * reports its index in the full uid list to the listener set by setOnItemClick.
 */
package com.cyvevio.client.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.client.R;

import java.util.Arrays;
import java.util.List;

public class EmojiAdapter extends PagerAdapter
{
    private Context mContext;
    private onItemClickListener mListener;

    private List<Drawable> mEmoji;
    private List<String> mEmojiTxt;
    private List<String> mEmojiUid;

    /**
     * Count of drawables; subList on the uid and text lists also uses it, so those arrays need at
     * least this many entries.
     */
    private int length;
    private int page;

    private final int PAGE_NUMS = 15;//每页15个
    private final int LINE_NUMS = 3;//每页3行
    /**
     * Zero until the first page is built; while zero, cells keep the height from their layout.
     */
    private int vpHeight = 0;//ViewPager的实际高度，平均分给每一行

    private class GridViewHolder
    {
        private LinearLayout layout;
        private ImageView emoji;
        private TextView txt;
        private String uid;
    }

    private class GridAdapter extends BaseAdapter
    {
        private List<Drawable> icon;
        private List<String> name;
        private List<String> uid;

        public GridAdapter(List<String> uid, List<String> name, List<Drawable> icon) {
            this.uid = uid;
            this.name = name;
            this.icon = icon;
        }

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created on first inflation and reused through the view tag, which is
            // reset at the end on both paths.
            GridViewHolder gridHolder = null;
            if(convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.grid_emoji, null);
                gridHolder = new GridViewHolder();
                gridHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout_emoji);
                gridHolder.emoji = (ImageView)convertView.findViewById(R.id.emoji);
                gridHolder.txt = (TextView)convertView.findViewById(R.id.txt);
            }
            else
                gridHolder = (GridViewHolder)convertView.getTag();

            // Example: vpHeight 300 gives rows of 100; a height below 3 divides to 0 and is
            // skipped.
            int height = vpHeight / LINE_NUMS;
            if( height != 0)
                gridHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            gridHolder.emoji.setImageDrawable(icon.get(position));
            gridHolder.txt.setText(name.get(position));
            // Kept on the holder so the click handler can find the emoji's global index.
            gridHolder.uid = uid.get(position);
            convertView.setTag(gridHolder);
            return convertView;
        }
    }

    public EmojiAdapter(Context mContext)
    {
        this.mContext = mContext;

        //初始化表情
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.emoji_drawable);
        int len = typedArray.length();
        Drawable[] emoji = new Drawable[len];
        for (int i = 0; i < emoji.length; i++)
            emoji[i] = typedArray.getDrawable(i);
        typedArray.recycle();
        this.length = len;
        // Rounds up: 40 emoji give 2 full pages plus 1 for the remaining 10, so 3 pages.
        this.page = this.length/PAGE_NUMS + (this.length%PAGE_NUMS == 0 ? 0 : 1);

        mEmojiUid = Arrays.asList(mContext.getResources().getStringArray(R.array.emoji_uid));
        mEmojiTxt = Arrays.asList(mContext.getResources().getStringArray(R.array.emoji_txt));
        mEmoji = Arrays.asList(emoji);
    }

    public void setOnItemClick(onItemClickListener l)
    {
        mListener = l;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Overwritten on every page built, so cells use the latest measured pager height.
        vpHeight = container.getMeasuredHeight();
        View emojiItem = View.inflate(mContext, R.layout.vp_emoji, null);
        GridView gridView = (GridView)emojiItem.findViewById(R.id.gridView);
        // Example: page 2 with 40 emoji gives from 30 and to 45, clamped to 40, so the last page
        // holds 10.
        int from = position * PAGE_NUMS;
        int to = from + PAGE_NUMS;
        if(to >= length)
            to = length;
        GridAdapter adapter = new GridAdapter(mEmojiUid.subList(from, to), mEmojiTxt.subList(from, to), mEmoji.subList(from, to));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewHolder holder = (GridViewHolder)view.getTag();
                String uid = holder.uid;
                // indexOf returns the first match, so a repeated uid always reports its first
                // position.
                int index = mEmojiUid.indexOf(uid);//返回当前uid在总资源列表的对应位置
                if(index != -1 && mListener != null)
                    mListener.onItemClick(index);
            }
        });
        container.addView(emojiItem);
        return emojiItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its view itself, as returned by instantiateItem.
        return view == object;
    }

    public interface onItemClickListener
    {
        void onItemClick(int index);
    }
}
