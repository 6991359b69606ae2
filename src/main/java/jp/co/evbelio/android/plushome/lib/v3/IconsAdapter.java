/*
 * Grid adapter that shows icon drawables named in a string-array resource. The constructor
 * resolves each name to a drawable id in the context's package. getView shows an item by that id.
 * getItem decodes a full bitmap for the id, and PacksActivity returns that bitmap as the picked
 * icon.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

class IconsAdapter extends BaseAdapter {
    public static final String TAG = IconsAdapter.class.getName();

    @NonNull
    private final Context mContext;
    /**
     * Holds only resolved drawable ids, so positions count valid icons, not raw array entries.
     */
    @NonNull
    private final ArrayList<Integer> mThumbnailIds;
    /**
     * Used as both the width and height of each new cell.
     */
    private int mIconSize;

    IconsAdapter(@NonNull Context c, int iconSize, @ArrayRes int id) {
        Log.d(TAG);
        mContext = c;
        mIconSize = iconSize;
        mThumbnailIds = new ArrayList<>();
        loadIcons(id);
    }

    @Override
    public int getCount() {
        return mThumbnailIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Decodes a fresh bitmap on every call with no caching. The caller owns the result, and
        // ARGB_8888 keeps the alpha channel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(mContext.getResources(), mThumbnailIds.get(position), options);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG);
        ImageView imageView;

        // Recycles convertView when given. Only newly created views get layout params, so the cell
        // size is set once per view.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mIconSize, mIconSize));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(mThumbnailIds.get(position));
        // The description is "icon" plus the position, for example "icon3", since no names are
        // kept.
        imageView.setContentDescription("icon" + position);

        return imageView;
    }

    private void loadIcons(@ArrayRes int id) {
        Log.d(TAG);
        // アプリのアイコンリスト追加
        addIcons(mContext.getResources(), mContext.getPackageName(), id);
    }

    private void addIcons(@NonNull Resources resources, @NonNull String packageName, @ArrayRes int id) {
        Log.d(TAG);
        String[] iconNames = resources.getStringArray(id);
        for (String iconName : iconNames) {
            // getIdentifier returns 0 for unknown names. Those entries are dropped, so a misspelt
            // name shrinks the grid instead of failing.
            int resourceId = resources.getIdentifier(iconName, "drawable", packageName);
            if (resourceId != 0) {
                mThumbnailIds.add(resourceId);
            }
        }
    }
}
