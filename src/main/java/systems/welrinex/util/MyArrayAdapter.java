/*
 * An ArrayAdapter whose rows are kept both in the base adapter's storage and in its own list, and
 * are drawn by a pluggable callback. getView inflates or reuses the item view, wraps it in MyView,
 * and passes it with the row at that position to the Process set through setProcess. If no Process
 * is set, the base adapter draws the row, which shows Row.toString, the id. Rows carry an int id
 * plus varargs extras read by 1-based index.
 */
package systems.welrinex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<MyArrayAdapter.Row> {

    Context context;
    int resource;
    List<Row> list;
    Process process;

    public MyArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        list = new ArrayList<>();
    }

    public MyArrayAdapter(Context context, List<Row> list, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        // The caller's list is kept by reference, so later add calls also append to it; addAll
        // copies its rows into the base storage.
        this.list = list;
        super.addAll(list);
    }

    @Override
    public void add(Row object) {
        super.add(object);
        // Both stores get every row added here, so getView's list.get(position) lines up with the
        // base adapter's count.
        list.add(object);

    }

    public void add(int id, Object... objects) {
        Row row = new Row(id);
        row.extra = objects;
        super.add(row);
        list.add(row);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView == null
                ? LayoutInflater.from(context).inflate(resource, parent, false)
                : convertView;

        // The row comes from this adapter's own list, not from getItem, so it matches only while
        // both stores receive the same adds.
        Row row = list.get(position);

        MyView view = new MyView(itemView);

        if (process == null) {
            // The original convertView is passed on, so the base adapter does its own inflation or
            // reuse.
            return super.getView(position, convertView, parent);
        } else {
            process(view, row);
            return view.view;
        }
    }

    public void setProcess(Process p) {
        this.process = p;
    }

    public void process(MyView view, Row row) {
        process.execute(view, row);
    }

    public interface Process {
        public void execute(MyView v, Row row);
    }

    public class MyView {
        View view;

        public MyView(View view) {
            this.view = view;
        }

        public <T> T get(int id) {
            return (T) view.findViewById(id);
        }
    }

    public static class Row {
        public int id;
        public Object[] extra;

        public Row(int id, Object... extra) {
            this.id = id;
            this.extra = extra;
        }

        /**
         * Indexes are 1-based: getExtra(1) returns extra[0].
         */
        public <T> T getExtra(int i) {
            return (T) extra[i - 1];
        }

        public String getString(int i) {
            // Concatenating with "" turns a null extra into the text "null".
            return extra[i - 1] + "";
        }

        public int getInt(int i) {
            // The cast unboxes, so a non-Integer extra throws ClassCastException and a null one
            // throws NullPointerException.
            return (Integer) extra[i - 1];
        }

        @Override
        public String toString() {
            return id + "";
        }

        public int getId() {
            return id;
        }
    }
}
