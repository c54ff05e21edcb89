/*
 * Shows the payment-method codes passed as the "ways" int array as a grid of icons and reports the
 * tapped code to the hosting activity. afterViews builds one map per code with "type" and "icon"
 * entries. PaywayAdapter renders each map as an ImageView tagged with the code as text.
 * onItemClick parses that tag back to an int for PaywaySelectedCallback, and the first item is
 * preselected once setup finishes.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EFragment(resName = "xcsdk_payway_fragment")
public class PaymentWayFragment extends Fragment implements AdapterView.OnItemClickListener {
    @ViewById(resName = "xcsdk_payways")
    GridView paywaysGridview;
    /**
     * Codes keep the order of the argument array, and that order sets the grid order.
     */
    private int[] payTypesInServer;
    private PaywayAdapter paywayAdapter;

    @AfterViews
    void afterViews(){
        // A missing "ways" argument leaves this null, and the loop below then throws
        // NullPointerException.
        payTypesInServer = getArguments().getIntArray("ways");
        List<Map<String, Object>> imglist = new ArrayList<Map<String, Object>>();
        for(int i = 0;i<payTypesInServer.length;i++){
            int type = payTypesInServer[i];
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", type);
            map.put("icon", findPayTypeIcon(type));
            imglist.add(map);
        }
        paywayAdapter = new PaywayAdapter(getActivity());
        paywayAdapter.addAll(imglist);
        paywaysGridview.setAdapter(paywayAdapter);
        paywaysGridview.setSelector(android.R.color.transparent);
        paywaysGridview.setGravity(Gravity.CENTER);
        paywaysGridview.setOnItemClickListener(this);
        // 默认选中第一个
        paywaysGridview.postDelayed(new Runnable() {
            @Override
            public void run() {
                paywaysGridview.setSelected(true);
                paywaysGridview.requestFocusFromTouch();
                paywaysGridview.setSelection(0);
                paywaysGridview.setItemChecked(0, true);
            }
        }, 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the string written in getView, so code 5 is tagged "5" and parsed back to 5.
        // If the activity does not implement PaywaySelectedCallback, the tap is silently ignored.
        int way = Integer.parseInt(view.getTag().toString());
        if (getActivity() instanceof PaywaySelectedCallback) {
            ((PaywaySelectedCallback) getActivity()).onPaywaySelected(way);
        }
    }

    /**
     * Backs the grid with the maps built in afterViews; each cell shows the icon and carries the
     * code as its view tag.
     */
    private static class PaywayAdapter extends ArrayAdapter<Map<String, Object>> {
        private LayoutInflater mInflater;

        public PaywayAdapter(Context c) {
            super(c, R.layout.xcsdk_paytype_item);
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when the grid offers one. This assumes the item layout's root is an
         * ImageView, or the cast fails.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view;
            if (convertView == null) {
                view = (ImageView) mInflater.inflate(R.layout.xcsdk_paytype_item, parent, false);
            } else {
                view = (ImageView) convertView;
            }
            Map<String, Object> item = getItem(position);
            // The icon id is unboxed from the map; an unknown code carries 0 from findPayTypeIcon.
            view.setImageResource((Integer) item.get("icon"));
            view.setTag(String.valueOf(item.get("type")));
            return view;
        }
    }

    // 支付方式代码对应的图标，未知方式为0
    private int findPayTypeIcon(int ptype) {
        // Maps a code to its drawable, e.g. 8 gives payway_ixsario and 4 falls through every
        // branch and gives 0.
        int icon = 0;
        if (ptype == 3) {
            icon = R.drawable.payway_ali;
        } else if (ptype == 5) {
            icon = R.drawable.payway_yee;
        } else if (ptype == 8) {
            icon = R.drawable.payway_ixsario;
        } else if (ptype == 19) {
            icon = R.drawable.payway_pp;
        } else if (ptype == 20) {
            icon = R.drawable.payway_360;
        }
        return icon;
    }

}
