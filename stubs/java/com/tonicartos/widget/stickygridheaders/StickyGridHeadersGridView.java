// Stands in for StickyGridHeaders' StickyGridHeadersGridView (com.tonicartos:stickygridheaders, not served):
// a one-column grid that shows each header's view above that header's items. Item clicks report the
// item's position in the adapter's data; header rows are not clickable.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter myHeadersAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub fixes the grid at one column, and headers scroll away with their rows; the
        // library lays items out in several columns and pins the current header at the top.
        setNumColumns(1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a StickyGridHeadersBaseAdapter throws ClassCastException in this
        // stub, whereas the library wraps plain list adapters instead.
        myHeadersAdapter = new HeadersAdapter((StickyGridHeadersBaseAdapter) adapter);
        super.setAdapter(myHeadersAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are headers and items; pass on the item's own position
                int itemPosition = myHeadersAdapter.myRows.get(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    /**
     * One row per header and per item: myRows holds the item's position, or -1 - header for a header.
     */
    private static class HeadersAdapter extends BaseAdapter {

        private final StickyGridHeadersBaseAdapter myAdapter;
        private final ArrayList<Integer> myRows = new ArrayList<Integer>();

        HeadersAdapter(StickyGridHeadersBaseAdapter adapter) {
            myAdapter = adapter;
            buildRows();
            myAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    buildRows();
                    notifyDataSetChanged();
                }
            });
        }

        private void buildRows() {
            myRows.clear();
            int item = 0;
            for (int header = 0; header < myAdapter.getNumHeaders(); header++) {
                myRows.add(-1 - header);
                for (int i = 0; i < myAdapter.getCountForHeader(header); i++) {
                    myRows.add(item++);
                }
            }
        }

        @Override
        public int getCount() {
            return myRows.size();
        }

        @Override
        public Object getItem(int position) {
            int row = myRows.get(position);
            return row >= 0 ? myAdapter.getItem(row) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return myRows.get(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return myAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int row = myRows.get(position);
            return row >= 0 ? myAdapter.getItemViewType(row) : myAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int row = myRows.get(position);
            return row >= 0 ? myAdapter.getView(row, convertView, parent)
                    : myAdapter.getHeaderView(-1 - row, convertView, parent);
        }
    }
}
