/*
 * Shows the chat for one order and lets the user send messages to it. A Timer fires every three
 * seconds and posts a fetch to the UI thread; the fetch asks Services for messages after the last
 * known id and appends the result to the list shared with the adapter. A flag keeps at most one
 * fetch running at a time, and a successful send clears the input and starts an extra fetch.
 * Without an order id in the intent the activity closes at once.
 */
package com.lanmenex.activity.newone.aktobe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melmetec.services.Services;
import com.melmetec.services.model.Message;
import com.melmetec.services.request.GetChatMessageRequest;
import com.melmetec.services.request.SendChatMessageRequest;
import com.melmetec.utils.ChatMessageListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity
        extends ActivityBase
{
    public ListView listMessage;
    public Button btnSend;
    public EditText editMessage;
    public ImageButton btnBack;
    public int orderId;
    private ArrayAdapter<Message> adapter;
    /**
     * Shared by the adapter and the fetch result and only appended to, on the UI thread, so the
     * last element gives the id to continue from.
     */
    private List<Message> messages = new ArrayList<Message>();
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);
        findWidget();

        orderId = getIntent().getIntExtra("OrderIdExtras", 0);

        // With no order id, finishes without wiring the widgets or starting polling.
        if (orderId == 0) finish();
        else
        {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            btnSend.setOnClickListener(sendClick);
            adapter = new ChatMessageListAdapter(this, messages);
            listMessage.setAdapter(adapter);
            startTimer();
        }
    }

    private void findWidget()
    {
        listMessage = (ListView) findViewById(R.id.listMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        editMessage = (EditText) findViewById(R.id.editMessage);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopTimer();
    }

    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so the fetch is handed to the UI thread,
            // where the flag and the list are touched.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateMessageList();
                }
            });
        }
    };

    private void startTimer()
    {
        stopTimer();
        timer = new Timer();
        // First run at once, then each run 3000 ms after the previous one.
        timer.schedule(timerTask, 0, 3000);
    }

    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * True while a GetMessageTask is outstanding; set and cleared on the UI thread, so ticks that
     * arrive meanwhile are skipped rather than queued.
     */
    public boolean getMessageRun = false;

    private void updateMessageList()
    {
        if (!getMessageRun)
        {
            getMessageRun = true;

            int lastId;

            // Sends -1 when no message is held yet, otherwise the Id of the last message.
            if (messages != null && messages.size() > 0)
                lastId = messages.get(messages.size() - 1).Id;
            else lastId = -1;

            new GetMessageTask().execute(lastId);
        }
    }

    class GetMessageTask extends AsyncTask<Integer, Void, Services.ResponseGetChatMessage>
    {
        @Override
        protected Services.ResponseGetChatMessage doInBackground(Integer... params)
        {
            if (params != null && params.length != 0)
            {
                int lastId = params[0];

                return Services.GetChatMessage(new GetChatMessageRequest(orderId, lastId));
            }
            else return null;
        }

        @Override
        protected void onPostExecute(Services.ResponseGetChatMessage result)
        {
            Log.d("GetMessageTask", "end");
            // A null or unchecked response adds nothing; the flag is cleared either way so the
            // next tick can fetch again.
            if (result != null && result.Check("GetChatMessage"))
            {
                messages.addAll(result.Context);
                adapter.notifyDataSetChanged();
                if (messages.size() != 0) listMessage.smoothScrollToPosition(messages.size() - 1);
            }
            getMessageRun = false;
        }
    }

    private View.OnClickListener sendClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String message = editMessage.getText().toString();

            new SendMessageTask().execute(message);
        }
    };

    class SendMessageTask extends AsyncTask<String, Void, Services.ResponseEmpty>
    {
        @Override
        protected void onPreExecute()
        {
            showLoadingDialog(R.string.wait);
        }

        @Override
        protected Services.ResponseEmpty doInBackground(String... params)
        {
            // Empty text returns null without a request, which onPostExecute reports as an error.
            if (params != null && params.length != 0 && params[0].length() != 0)
                return Services.SendChatMessage(new SendChatMessageRequest(orderId, params[0]));
            else return null;
        }

        @Override
        protected void onPostExecute(Services.ResponseEmpty result)
        {
            // Dismisses the loading dialog from onPreExecute before the result is shown.
            hideAlertDialog();

            if (result != null && result.Check("SendChatMessage"))
            {
                editMessage.setText("");
                // Fetches immediately instead of waiting for the next tick; this is skipped if a
                // fetch is already outstanding, leaving the new message to a later tick.
                updateMessageList();
            }
            else showInfoDialog(R.string.add_message_error);
        }
    }
}
