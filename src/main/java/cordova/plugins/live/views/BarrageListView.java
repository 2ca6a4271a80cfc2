/*
 * Shows the latest chat messages as a short list of text rows. A message enters through
 * BarrageHandler, whose handleMessage takes an EMMessage from the message bundle and passes it to
 * showBarrageItem. showBarrageItem keeps the shared itemList to the last four entries, refreshes
 * MessageListAdapter and posts a scroll to the last row. The adapter reports one more row than the
 * list holds, and it hides that trailing row.
 */
package cordova.plugins.live.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;

import org.apache.cordova.R;

/**
 * 显示最近几条弹幕消息的列表
 */
public class BarrageListView extends ListView {
    private Context mContext;
    /**
     * A Handler built without a Looper binds to the looper of the thread constructing the view, so
     * handleMessage and the list changes it makes run on that thread.
     */
    public BarrageHandler mHandler = new BarrageHandler();
    private ArrayList<EMMessage> itemList = null;
    private MessageListAdapter mMsgListAdapter = null;
    /**
     * Upper bound on kept messages; the adapter shows this many plus one hidden row.
     */
    private static final int MESSAGE_COUNT = 4;


    static class ViewHolder {
        public TextView text;
    }
    public BarrageListView(Context context) {
        this(context, null);
    }

    public BarrageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        itemList = new ArrayList<EMMessage>();
        mMsgListAdapter = new MessageListAdapter(itemList, mContext);
        setAdapter(mMsgListAdapter);
    }

    public BarrageHandler getBarrageHandler() {
        return mHandler;
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
    class MessageListAdapter extends BaseAdapter {
        private Context mContext;
        ArrayList<EMMessage>mDatalist;
        private TextView  mTitle;
        //构造函数
        public MessageListAdapter(ArrayList<EMMessage> mData, Context context) {
            mDatalist = mData;
            mContext = context;
        }
        @Override
        public int getCount() {
            // The extra count makes the list always end with a hidden row. With 4 messages
            // getCount is 5, and position 4 takes the GONE branch in getView.
            return mDatalist.size() + 1;
        }
        @Override
        public Object getItem(int position) {
            return mDatalist.get(position - 1);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public TextView createView(){
            TextView textView = new TextView(mContext);
            textView.setTextSize(20);
            textView.setBackgroundResource(R.color.barrageBackG);
            textView.setTextColor(Color.argb(127,255,255,255));

            return textView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Rows are recycled: a row is inflated only when convertView is null, and the
            // ViewHolder tag saves the findViewById lookup on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.msgitem, null);
                holder = new ViewHolder();
                holder.text=(TextView) convertView.findViewById(R.id.msg_content);

                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder) convertView.getTag();
            }
            mTitle = holder.text;
            if (mDatalist.size() > position) {
                try {
                    EMMessage emmsg = mDatalist.get(position);
                    
                   // A body that is not an EMTextMessageBody throws ClassCastException, which the
                   // catch below only logs.
                   String content=((EMTextMessageBody)emmsg.getBody()).getMessage();
                    StringBuffer sb = new StringBuffer();
                    // 发送者名称中间部分用 **** 遮挡
                    if(emmsg.getFrom()!=null&&emmsg.getFrom().length()>7){
                        mTitle.setVisibility(View.VISIBLE);
                        sb.append(emmsg.getFrom().substring(0,3));
                        sb.append("****");
                        sb.append(emmsg.getFrom().substring(7));
                        mTitle.setText(sb.toString()+":" + content);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                mTitle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    private void showBarrageItem(EMMessage emsg) {
        itemList.add(emsg);
        // One message is added per call, so removing a single oldest entry keeps the list at
        // MESSAGE_COUNT at most.
        if (itemList.size() > MESSAGE_COUNT) {
            itemList.remove(0);
        }
        mMsgListAdapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }
    public class BarrageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i("WBARRAGEVIEW", "RECEIVE" + msg);
            super.handleMessage(msg);
            // Senders must put the EMMessage in the message's data bundle under the key "msg".
            EMMessage emsg = msg.getData().getParcelable("msg");
            showBarrageItem(emsg);
        }
    }
    private void scrollMyListViewToBottom() {
        final BarrageListView view = this;
        // The selection is posted so it runs after the adapter change has been laid out. It
        // selects index getCount()-1, which is the hidden trailing row, so the list rests at its
        // bottom.
        post(new Runnable() {
            @Override
            public void run() {
                view.setSelection(mMsgListAdapter.getCount() - 1);
            }
        });
    }
}
