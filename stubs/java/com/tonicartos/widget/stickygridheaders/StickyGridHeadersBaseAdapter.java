// Stands in for StickyGridHeaders' StickyGridHeadersBaseAdapter (com.tonicartos:stickygridheaders, not served):
// a list adapter whose items are grouped under headers, getCountForHeader(h) items under header h.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
