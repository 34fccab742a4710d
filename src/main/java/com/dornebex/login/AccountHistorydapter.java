/*
 * Backs the dropdown of previously used accounts on the login dialog with rows read from the local
 * user table, newest first by time. The constructor loads every row once through getData, and
 * getView binds each row's name and a close button whose click runs deleteItem. Deleting removes
 * the account from the database and from the in-memory list. It also clears the saved username and
 * password in the deepsea preferences when they belong to that account, and reveals the caller's
 * empty-list text view once nothing is left. The owning dialog reads the public list directly to
 * fill its login fields.
 */
package com.dornebex.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.User;

import java.util.ArrayList;

public class AccountHistorydapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    /**
     * Filled once in the constructor and shrunk only by deleteItem; callers index it with adapter
     * positions, so it must stay in step with what the list view shows.
     */
    public ArrayList<User> list;
    private TextView textView;
    DatabaseHelper dbHelper;

    //自定义构造方法
    public AccountHistorydapter(TextView textView, Context context) {
        super();
        this.context = context;
        this.list = getData();
        mInflater = LayoutInflater.from(context);
        this.textView = textView;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(ResourceUtil.getLayoutId(context, "sh_list_item"), parent, false);
            holder = new ViewHolder();
            holder.accountName = convertView.findViewById(ResourceUtil.getId(context, "history_account"));
            holder.closeItem = convertView.findViewById(ResourceUtil.getId(context, "item_close"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的条目也要绑定当前位置
        holder.closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });
        holder.accountName.setText(list.get(position).uname);
        return convertView;
    }

    private void deleteItem(int position) {
        // The name is read before the list entry is removed at the end, because both the
        // preference check and the delete statement need it.
        String uname = list.get(position).uname;
        SharedPreferences sp = context.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String savedName = sp.getString("username","");

        // Clearing the saved credentials stops the dialog from prefilling an account that no
        // longer appears in the history.
        if(uname.equals(savedName)){
            editor.remove("username");
            editor.remove("password");
            editor.commit();
        }

        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete from user where name = ?";
        db.execSQL(sql, new Object[]{list.get(position).uname});
        db.close();
        // Removal comes after the database delete, which still reads list.get(position); swapping
        // them would delete the following account's row instead.
        list.remove(position);
        if (list.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * 查询本地数据库,返回用户信息列表
     */
    private ArrayList<User> getData() {
        ArrayList<User> userList = new ArrayList<User>();
        // 获取数据库
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 执行查询

        String query_sql = "select name,pwd from user order by " + "time" + " desc";
        try {
            Cursor cursor = db.rawQuery(query_sql, null);
            User user;

            // 遍历查询结果
            while (cursor.moveToNext()) {
                user = new User();
                // Rows with a null or empty name are skipped, so the list can be shorter than the
                // table.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    user.uname = cursor.getString(0);
                    user.pwd = cursor.getString(1);
                    userList.add(user);
                }


            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userList;
    }

    class ViewHolder {
        TextView accountName;
        ImageView closeItem;
    }
}
