// Stand-in for the Layer Atlas UI library: the messages of one conversation as a ListView
// (id R.id.atlas_messages_list) of "Sender: text" cells, one per message part.
package com.layer.atlas;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.sydato.android.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AtlasMessagesList extends FrameLayout {

    public interface ItemClickListener {
        void onItemClick(Cell cell);
    }

    public static class Cell {
        public final Message message;
        public final MessagePart messagePart;

        Cell(Message message, MessagePart messagePart) {
            this.message = message;
            this.messagePart = messagePart;
        }
    }

    protected final ListView listView;
    private final List<Cell> cells = new ArrayList<>();
    private LayerClient client;
    private Atlas.ParticipantProvider participantProvider;
    private Conversation conversation;
    private ItemClickListener itemClickListener;

    public AtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setId(R.id.atlas_messages_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cells.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(LayerClient client, Atlas.ParticipantProvider participantProvider) {
        this.client = client;
        this.participantProvider = participantProvider;
    }

    /**
     * Null shows no messages.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        updateValues();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void onEventMainThread(LayerChangeEvent event) {
        updateValues();
    }

    /**
     * Reloads the cells from the client and scrolls to the newest.
     */
    public void updateValues() {
        cells.clear();
        if (client != null && conversation != null) {
            for (Message message : client.getMessages(conversation)) {
                for (MessagePart part : message.getMessageParts()) {
                    cells.add(new Cell(message, part));
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(cells.size() - 1);
    }

    protected String getCellText(Cell cell) {
        String sender = cell.message.getSenderId();
        Atlas.Participant participant = participantProvider != null ? participantProvider.getParticipant(sender) : null;
        if (participant != null) {
            String name = (nonNull(participant.getFirstName()) + " " + nonNull(participant.getLastName())).trim();
            sender = TextUtils.isEmpty(name) ? sender : name;
        }
        String mimeType = cell.messagePart.getMimeType();
        // Only text/plain parts show their content; any other part shows just its MIME type in
        // brackets, as "[image/jpeg]", whereas Atlas draws such parts in their own cells, such as
        // images.
        String content = "text/plain".equals(mimeType)
                ? new String(cell.messagePart.getData(), StandardCharsets.UTF_8)
                : "[" + mimeType + "]";
        return sender + ": " + content;
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Cell getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getResources().getDisplayMetrics());
                view.setPadding(padding * 2, padding, padding * 2, padding);
            }
            view.setText(getCellText(getItem(position)));
            return view;
        }
    };
}
