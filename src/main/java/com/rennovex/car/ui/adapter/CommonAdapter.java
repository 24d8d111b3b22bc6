/*
 * A generic list adapter that fills each row from a map of named values, guided by Mapping entries
 * that pair a field name with a view id plus optional listeners and bold, visibility and movement
 * flags. getView inflates a row or reuses one, looks up each mapped field, and chooses how to show
 * it from the view's type and the value's type. Plain values go through setText, which treats
 * prefixes such as "#null", "#disable", "#logo-", "#default-", "@" and "#" as display
 * instructions. Other text in an image view is loaded asynchronously. That view is tagged position
 * + 10000 so the load callback can find it through the ListView.
 */
package com.rennovex.car.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.core.AsyncImageLoader;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.entity.other.Mapping;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonAdapter extends BaseAdapter {

    /**
     * Used for resource colors and, in the image callback, to find row views by tag.
     */
    private ListView listView	= null;
    
    /**
     * Each entry binds one field of the row map to one view id in the row layout.
     */
    private List<Mapping> mappings = new ArrayList<Mapping>();
    /**
     * The list is held by reference, so callers change it in place and then call
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> datas = null;
    private LayoutInflater inflater = null;
    private int list_item_layout_id = 0;
    private AsyncImageLoader asyncImageLoader;

    /**
     * defImgId is shown when an image load returns nothing; loadImgId is shown while a load is
     * still pending.
     */
    private int defImgId = R.drawable.ic_launcher;
    private int loadImgId = R.drawable.ic_launcher;
    
    /**
     * The inflater is taken from lv's context, so lv must not be null.
     */
    public <T extends ListView> CommonAdapter(T lv, int list_item_layout_id, List<Mapping> mappings, List<Map<String, Object>> datas) {
        listView = lv;
        this.datas = datas;
        this.mappings = mappings;
        this.list_item_layout_id = list_item_layout_id;

        asyncImageLoader = new AsyncImageLoader();
        inflater = LayoutInflater.from(lv.getContext());
    }

    @Override
    public int getCount() {

        return datas.size();
    }

    @Override
    public Object getItem(int position) {

        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // With no data the method returns null instead of a row.
        if (datas != null && datas.size() > 0) {
            if (convertView == null) {
                view = inflater.inflate(list_item_layout_id, null);
            } else {
                view = convertView;
            }

            Map<String, Object> item = datas.get(position);

            for (Mapping m : mappings) {
                // Every ResId must exist in the row layout, because v is used below without a null
                // check.
                View v = view.findViewById(m.ResId);

                if (m.Click != null) {
                    v.setOnClickListener(m.Click);

                }

                if (m.Check != null && v instanceof CheckBox) {
                    CheckBox check = (CheckBox) v;
                    check.setOnCheckedChangeListener(m.Check);
                }

                if (m.isBold) {
                    if (v instanceof TextView) {
                        TextPaint tp = ((TextView) v).getPaint();
                        tp.setFakeBoldText(true);
                    }
                }

                Object val = getValue(item, m.FieldName);

                if (val != null) {
                    // The checks run in order. An Integer shown in an ImageView is used as a
                    // drawable id, for example 5 becomes setImageResource(5). A SpannableString
                    // goes straight to a TextView when the mapping has a movement. Any other
                    // Spanned keeps its styling. Everything else becomes a string for setText.
                    if (v instanceof ImageView && val instanceof Integer) {
                        ((ImageView) v).setImageResource(Integer.parseInt("" + val));
                    } else if (m.movement != null && v instanceof TextView && getValue(item, m.FieldName) instanceof SpannableString) {
                        ((TextView) v).setText((SpannableString) getValue(item, m.FieldName));

                        // Unless the mapping asks for touch, the text view is made non-focusable
                        // so the row itself can still take item clicks.
                        if (!m.isNeedTouch) {
                            v.setFocusable(false);
                        }
                    } else if (v instanceof TextView && getValue(item, m.FieldName) instanceof Spanned) {
                        ((TextView) v).setText((Spanned) getValue(item, m.FieldName));
                    } else {
                        setText(v, getString(val), position);
                    }
                } else {
                    if (v instanceof ImageView && !(val instanceof Integer)) {
                        setText(v, getString(val), position);
                    }
                }

                // This only ever hides a view. Visibility is otherwise left to the layout or to
                // setText.
                if (!m.isVisible) {
                    v.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * Returns 0 for null; any other value is converted by DataTypeUtil.getFloat.
     */
    private float getRating(Object val) {
        float rating = 0f;

        if (val != null) {
            rating = DataTypeUtil.getFloat(val);
        }

        return rating;
    }

    /**
     * The class must match exactly. A Date becomes a date string, while a subclass of Date takes
     * the plain string path.
     */
    private String getString(Object obj) {
        String res = "";

        if (obj != null) {
            if (obj.getClass() == new Date().getClass()) {
                res = DataTypeUtil.getDateString(obj);
            } else {
                res = DataTypeUtil.getString(obj);
            }
        }

        return res;
    }

    /**
     * Checks every key and keeps a match. A map holds at most one equal key, so for a non-null
     * name this returns the same as item.get(name).
     */
    private Object getValue(Map<String, Object> item, String name) {
        Object o = null;

        if (item != null) {
            for (String key : item.keySet()) {
                if (key.equals(name)) {
                    o = item.get(key);
                }
            }
        }

        return o;
    }

    /**
     * Branches are tested in order, so a view goes to the first type it matches. A Button, for
     * example, is handled before the TextView branch.
     */
    private void setText(View v, String text, int position) {
        if (v instanceof Button) {
            if ("#null".equals(text)) {
                v.setVisibility(View.GONE);
            } else if ("#disable".equals(text)) {
                v.setEnabled(false);
                v.setVisibility(View.VISIBLE);
            } else if (text.startsWith("#logo-")) {
                // For example, "#logo-123" splits into "#logo" and "123", so 123 becomes the
                // background resource. "#logo-" splits into one part, so resId stays -1.
                String[] strArray = text.split("-");
                int resId = -1;
                if (strArray.length > 1) {
                    resId = DataTypeUtil.getInteger(strArray[1]);
                }

                v.setBackgroundResource(resId);
                // The row position is stored as the tag so click handlers can read which row's
                // button fired.
                v.setTag(position);
                v.setVisibility(View.VISIBLE);
            } else {
                ((Button) v).setText(text);
                v.setTag(position);
                v.setEnabled(true);
                v.setVisibility(View.VISIBLE);
            }
        } else if (v instanceof EditText) {
            ((EditText) v).setText(text);
        } else if (v instanceof TextView) {
                // For example, "@12" shows "12" on translucent gray, "#12" shows "12" on white,
                // and "12" shows as is on a transparent background. The background is set on every
                // bind, so a recycled row does not keep an earlier color.
                if (text.startsWith("@")) {// 灰色background
                    ((TextView) v).setText(text.substring(1));
                    v.setBackgroundColor(Color.parseColor("#22cccccc"));
                } else if (text.startsWith("#")) {// 白色background
                    v.setBackgroundColor(listView.getContext().getResources().getColor(R.color.white));
                    ((TextView) v).setText(text.substring(1));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    ((TextView) v).setText(text);
                }
        } else if (v instanceof RadioButton) {
            ((RadioButton) v).setText(text);
        } else if (v instanceof CheckBox) {
            ((CheckBox) v).setText(text);
        } else if (v instanceof RatingBar) {
            ((RatingBar) v).setRating(getRating(text));
        } else if (v instanceof ImageView) {
            // For example, "#default-7" shows image 7 and makes the view visible, while a text
            // ending in "x" hides the view. "#default-" splits into one part and leaves the view
            // untouched.
            if (text.startsWith("#default-")) {
                String[] strArray = text.split("-");
                if (strArray.length > 1) {
                    if (!text.endsWith("x")) {
                        int resId = DataTypeUtil.getInteger(strArray[1]);
                        ((ImageView) v).setImageResource(resId);
                        v.setTag(position);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            } else if (text.startsWith("#logo-")) {
                String[] strArray = text.split("-");
                int resId = -1;
                if (strArray.length > 1) {
                    resId = DataTypeUtil.getInteger(strArray[1]);
                }

                ((ImageView) v).setImageResource(resId);
                v.setTag(position);
                v.setVisibility(View.VISIBLE);
            } else {
                String imageUrl = text;

                if (imageUrl == null || "".equals(imageUrl) || imageUrl.trim().length() <= 0) {
                    imageUrl = "http://";
                }
                
                // The offset keeps image tags apart from the plain position tags on buttons.
                // Without it, findViewWithTag could return a button tagged 3 when looking for
                // image index 3.
                v.setTag(position + 10000);

                Drawable defaultDrawable = v.getContext().getResources().getDrawable(defImgId);

                // A cached drawable is returned at once. Otherwise the callback later sets the
                // image on whichever view still carries the index tag, so a row recycled for
                // another position is not overwritten.
                Drawable cachedImage = asyncImageLoader.loadDrawable(defaultDrawable, imageUrl, position + 10000, new AsyncImageLoader.ImageCallback() {

                    // Only the index-based overload below does anything for this adapter.
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    }

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl, String id) {
                    }

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl, int index) {
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(index);

                        if (imageViewByTag != null) {
                            if (imageDrawable != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            } else {
                                imageViewByTag.setImageResource(defImgId);
                            }
                        }
                    }
                });

                // With no cached copy, the loading image is shown until the callback replaces it.
                if (cachedImage == null) {
                    ((ImageView) v).setImageResource(loadImgId);
                } else {
                    ((ImageView) v).setImageDrawable(cachedImage);
                }
            }
        }
    }

    /**
     * @param defImgId
     *            the defImgId to set
     */
    public void setDefImgId(int defImgId) {
        // Takes effect for images bound after this call, including rows that are redrawn later.
        this.defImgId = defImgId;
    }

    /**
     * @param loadImgId
     *            the loadImgId to set
     */
    public void setLoadImgId(int loadImgId) {
        this.loadImgId = loadImgId;
    }

}
