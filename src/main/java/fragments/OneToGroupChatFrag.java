/*
 * Shows and sends the messages of one chat between the user and a house group, backed by a local
 * SQLite table and a form POST to the server. onCreateView opens the tables, looks up the chat id
 * for Data.OTG_ApartmentId, and fills the list from the shared static Data.OneToGroupPeople list
 * through getData and populateChatMessages. A send inserts a Pending row, then sendMessage posts
 * the text on a worker thread. When the server answers with type 1, the row is marked Sent under
 * the returned chat id and the static handler reloads the list on the UI thread. The fields id,
 * messageToSend and chatid carry state between these steps, so addToDB must run before
 * sendMessage.
 */
package fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatia.R;

import database.DBOperationOneToGroup;
import database.OneToGroupListAdapter;
import database.OneToGroupPeople;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Data;
import utils.MyPreferences;

public class OneToGroupChatFrag extends Fragment {
    /**
     * messageToSend holds the trimmed text of the current send; chattingToDeviceID is only read by
     * the log line in addToChat.
     */
    String messageToSend, chattingToDeviceID, chattingToName, user_name;
    static String TAG = "GCM DEMO";
    ListView chatLV;
    EditText edtMessage;
    OneToGroupListAdapter chatAdapater;
    DBOperationOneToGroup dbOperation;
    TextView loard;
    HttpResponse response;
    StringBuffer buffer;
    /**
     * Row id returned by the last insert in addToDB; addToDB treats -1 as a failed insert.
     * sendMessage copies it so the reply updates the right row.
     */
    long id;
    String regid;
    /**
     * Static so the worker thread in sendMessage can reach it; each onCreateView replaces it, so
     * replies go to the handler of the most recently created view.
     */
    public static Handler handler;
    Button send;
    int loardnum = 10;
    /**
     * group_user_id is the receiveId chosen by sendMessage before its thread starts; the thread
     * reads the field itself, not a copy.
     */
    String group_user_id = "", apartment_id = "";
    /**
     * Server chat id for this house, -1 until the local table or a server reply supplies one;
     * getData uses it as the query key and addToChat stamps it into new rows.
     */
    int chatid = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View myFragmentView = inflater.inflate(R.layout.one_group_chat, container, false);

        chatLV = (ListView) myFragmentView.findViewById(R.id.listView1);
        edtMessage = (EditText) myFragmentView.findViewById(R.id.editText_message);
        loard = (TextView) myFragmentView.findViewById(R.id.loard);
        // The loard view starts hidden and nothing here shows it again.
        loard.setVisibility(View.GONE);

        send = (Button) myFragmentView.findViewById(R.id.send);
        Intent intent = new Intent();
        Bundle b = intent.getExtras();
        if (b != null) {
            String message = b.getString("message");
            String user_id = b.getString("uid");
            String houseId = b.getString("houseId");


            Log.e("LOGGER", user_id + " Received in Activity " + message + " houseID ---- " + houseId);
        } else {
            Log.e("LOGGER", b + "  null data");
        }

        dbOperation = new DBOperationOneToGroup(getActivity());
        // Tables must exist before getHouseChatId and the first getData query run against them.
        dbOperation.createAndInitializeTables();
        chatid = dbOperation.getHouseChatId(Data.OTG_ApartmentId);
        populateChatMessages();
        // Always-scroll transcript mode with stack-from-bottom keeps the newest message at the
        // bottom and scrolls to it whenever the list changes.
        chatLV.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatLV.setStackFromBottom(true);


        // Reloads the chat list when a message status changes
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A push may still reach the handler of a chat whose activity has closed
                if (getActivity() == null) return;
                int current = msg.arg1;
                Log.e("LOGGER", "messsage  .. handler " + current);

                chatAdapater.clear();

                // Rebuilds from the table, which now holds the row's new Sent status.
                populateChatMessages();


                Log.e("Logger", "in if");
            }
        };


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // messageToSend is a field because sendMessage reads it after addToDB; it is
                // trimmed, so whitespace-only input counts as empty and only shows the toast.
                messageToSend = edtMessage.getText().toString().trim();
                if (!TextUtils.isEmpty(messageToSend)) {

                    // The new row starts as "Pending". addToDB sets id, which sendMessage's thread
                    // uses to mark that row "Sent" once the server answers.
                    OneToGroupPeople curChatObj = addToChat(new MyPreferences(getActivity()).getUSERNAME(), edtMessage.getText().toString().trim(), "Pending");
                    addToDB(curChatObj);
                    sendMessage();
                    clearMessageTextBox();
                } else {
                    Toast.makeText(getActivity(), "Please enter the message..", Toast.LENGTH_LONG).show();
                }


            }
        });

        return myFragmentView;
    }

    /**
     * Attaches a new adapter only when rows exist; with no rows the list view keeps whatever
     * adapter it already had.
     */
    private void populateChatMessages() {
        getData();
        if (Data.OneToGroupPeople.size() > 0) {
            chatAdapater = new OneToGroupListAdapter(getActivity(), Data.OneToGroupPeople);
            chatLV.setAdapter(chatAdapater);
        }
    }


    void clearMessageTextBox() {
        edtMessage.clearFocus();
        edtMessage.setText("");
        hideKeyBoard(edtMessage);
    }

    /**
     * Hiding needs the window token, so the EditText must still be attached to a window.
     */
    private void hideKeyBoard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * Builds the insert row from curChatObj; the blank OneToGroupPeople only supplies the column
     * names used as keys. After inserting, it reloads the list so the Pending message shows at
     * once.
     */
    void addToDB(OneToGroupPeople curChatObj) {
        OneToGroupPeople people = new OneToGroupPeople();
        ContentValues initialValues = new ContentValues();
        initialValues.put(people.getPERSON_NAME(), curChatObj.getPERSON_NAME());
        initialValues.put(people.getPERSON_CHAT_MESSAGE(), curChatObj.getPERSON_CHAT_MESSAGE());
        initialValues.put(people.getHOUSE_ID(), curChatObj.getHOUSE_ID());
        initialValues.put(people.getPERSON_CHAT_TO_FROM(), curChatObj.getPERSON_CHAT_TO_FROM());
        initialValues.put(people.getPERSON_EMAIL(), "user@mail.example");
        initialValues.put(people.getCHAT_ID(), curChatObj.getCHAT_ID());
        dbOperation.open();
        // The result goes into the id field, which sendMessage reads right after this call.
        id = dbOperation.insertTableData(people.getTableName(), initialValues);
        if (id != -1)
            Log.e("LOGGER", "Succesfully Inserted id   " + id);
        populateChatMessages();
    }

    /**
     * Returns true when the list is scrolled away from its very top. It returns false for a null
     * or empty list, or when position 0 is visible with its top edge at 0. Every call on a
     * non-empty list also shows a toast.
     */
    public boolean canScrollVertically(AbsListView listView) {
        boolean canScroll = false;
        if (listView != null && listView.getChildCount() > 0) {
            boolean onTopOfList = listView.getFirstVisiblePosition() == 0
                    && listView.getChildAt(0).getTop() == 0;
            canScroll = !onTopOfList;
            Toast.makeText(getActivity(), "top list", Toast.LENGTH_LONG).show();
        }
        return canScroll;
    }


    /**
     * Loads the rows for the current chatid: the chat already held with this house, else -1 until a
     * server response sets it. Columns 0, 1 and 3 become the name, the message and the status, and
     * column 4 the row id. An empty cursor leaves
     * Data.OneToGroupPeople empty.
     */
    void getData() {

        // The list is static and shared, so it is emptied first; otherwise rows from an earlier
        // load or another chat would stay.
        Data.OneToGroupPeople.clear();

        // With no known chat, chatid is -1 and the query key is the text "-1".
        Cursor cursor = dbOperation.getDataFromTable("" + chatid);
        if (cursor.getCount() > 0) {
            Log.e("LOGGER", "count data db..... ... " + cursor.getCount());


            cursor.moveToFirst();
            Log.i("LOGGER", "cursor.getCount()  " + cursor.getCount());

            cursor.moveToFirst();
            // A do-while works here because a count above 0 means moveToFirst landed on a row.
            do {
                OneToGroupPeople people = addToChat(cursor.getString(0), cursor.getString(1), cursor.getString(3));
                people.setID(cursor.getString(4));
                Data.OneToGroupPeople.add(people);
            } while (cursor.moveToNext());

        }
        cursor.close();
    }


    /**
     * Picks the receiveId, then posts on a new thread because Android does not allow network calls
     * on the main thread. A failure at any step is only logged, and the row then stays Pending.
     */
    public void sendMessage() {

        final MyPreferences my = new MyPreferences(getActivity());
        // This send's own row and text, so a later send cannot change them before the reply.
        final long id = this.id;
        final String messageToSend = this.messageToSend;

        // When the user's own house is this chat's house, the receiver is Data.OTG_ReceveId;
        // otherwise the user's own id is sent. Example: house ids "7" and "7" pick OTG_ReceveId,
        // while "7" and "9" pick getUSERID(). The comparison ignores case, and a null house id
        // becomes the text "null".
        if((""+new MyPreferences(getActivity()).getHOUSEID()).equalsIgnoreCase(Data.OTG_ApartmentId)){
            Log.e("LOGGER","-----------------------------------------------same Received Apartment "+Data.OTG_Recievied_From_Apartment);
            group_user_id=Data.OTG_ReceveId;
        } else {
            Log.e("LOGGER","-----------------------------------------------differ Received Apartment "+Data.OTG_Recievied_From_Apartment);
            group_user_id=""+my.getUSERID();
        }

        // Always true from the send button, which rejects empty text before calling here.
        if (messageToSend.length() > 0) {
            Log.e("LOGGER", "sendMessage");

            Thread thread = new Thread() {
                public void run() {
                    try {
                        dbOperation.open();

                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(Data.BASE_URL + Data.ONE_TO_GROUP_CHAT);
                        // Both lists carry the same fields; only nameValuePairsChat adds chatId.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("userId", ""+my.getUSERID() ));
                        nameValuePairs.add(new BasicNameValuePair("houseId", ""+Data.OTG_ApartmentId));
                        nameValuePairs.add(new BasicNameValuePair("receiveId", group_user_id));
                        nameValuePairs.add(new BasicNameValuePair("message",""+messageToSend));
                        nameValuePairs.add(new BasicNameValuePair("userName", ""+my.getUSERNAME()));
                        nameValuePairs.add(new BasicNameValuePair("xhouseId", ""+my.getHOUSEID()));
                        dbOperation.open();

                        Log.e("LOGGER","Chat id available--------------"+dbOperation.hasChatId(chatid));

                        nameValuePairs.add(new BasicNameValuePair("userIMEI",my.getIMEI()));
                        nameValuePairs.add(new BasicNameValuePair("userParseID",my.getGCMID()));
                        nameValuePairs.add(new BasicNameValuePair("userDevId",my.getDEVICE_ID()));
                        nameValuePairs.add(new BasicNameValuePair("userManuf",my.getMANUFACTURE()));
                        nameValuePairs.add(new BasicNameValuePair("userModel",my.getMODEL()));
                        nameValuePairs.add(new BasicNameValuePair("userOS","and"));




                        ////////////chat url/////////////////////////

                        List<NameValuePair> nameValuePairsChat = new ArrayList<NameValuePair>(1);
                        nameValuePairsChat.add(new BasicNameValuePair("userId", ""+my.getUSERID() ));
                        nameValuePairsChat.add(new BasicNameValuePair("houseId", ""+Data.OTG_ApartmentId));
                        nameValuePairsChat.add(new BasicNameValuePair("receiveId", group_user_id));
                        nameValuePairsChat.add(new BasicNameValuePair("message",""+messageToSend));
                        nameValuePairsChat.add(new BasicNameValuePair("userName", ""+my.getUSERNAME()));
                        nameValuePairsChat.add(new BasicNameValuePair("xhouseId", ""+my.getHOUSEID()));
                        nameValuePairsChat.add(new BasicNameValuePair("chatId", ""+chatid));
                        nameValuePairsChat.add(new BasicNameValuePair("userIMEI",my.getIMEI()));
                        nameValuePairsChat.add(new BasicNameValuePair("userParseID",my.getGCMID()));
                        nameValuePairsChat.add(new BasicNameValuePair("userDevId",my.getDEVICE_ID()));
                        nameValuePairsChat.add(new BasicNameValuePair("userManuf",my.getMANUFACTURE()));
                        nameValuePairsChat.add(new BasicNameValuePair("userModel",my.getMODEL()));
                        nameValuePairsChat.add(new BasicNameValuePair("userOS","and"));





                        Log.e("LOGGER", "chat test -----------------" + group_user_id + " - " + my.getUSERID() + " - " + messageToSend + " - " + my.getUSERNAME() + " - " + Data.OTG_ApartmentId+" - "
                                +my.getIMEI()+" - "+my.getDEVICE_ID()+" - "+my.getMANUFACTURE()+" - "+my.getMODEL()+" - "+my.getGCMID());



                        ///CHECK FOR CHAT URL
                        if(dbOperation.hasChatId(chatid)){

                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairsChat));
                        }else {
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        }



                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        String response = null;
                        // BasicResponseHandler returns the body as text and throws for a status of
                        // 300 or above; that exception lands in the outer catch.
                        response = httpclient.execute(httppost, responseHandler);
                        Log.e("LOGGER", "Response  chat : " + response);


                        if (!(response.trim().isEmpty())) {
                            try {

                                JSONObject job = new JSONObject(response);
                                // chatid is set from every parsed reply, even when type is not 1,
                                // so later queries and sends use the server's id. Example: a reply
                                // {"chatid":42,"type":1} makes chatid 42 and Data.OTG_ChatId "42".
                                chatid = job.getInt("chatid");
                                Data.OTG_ChatId="" + chatid;
                                if (job.getInt("type") == 1) {
                                    // Marks the row inserted for this send and passes the new chat
                                    // id, because the row was stored under the old chatid (-1 when
                                    // no chat existed yet) and getData now queries the new one.
                                    // The handler is told to reload only when this update
                                    // succeeds.
                                    if (dbOperation.updateStatus(id, "Sent", Data.OTG_ChatId)) {
                                        Message msg = handler.obtainMessage();
                                        msg.arg1 = 1;

                                        handler.sendMessage(msg);
                                        Log.e("LOGGER", "working ... ...sent message  .... .chat id  " + chatid);


                                    }

                                    Log.e("LOGGER", "working ... ...chat id " + chatid);
                                } else {
                                    // A reply without a success key throws JSONException here,
                                    // caught just below.
                                    Log.d("LOGGER", "working..." + job.getInt("success"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("LOGGER", "Message Not Sent");

                        }

                    } catch (final Exception e) {
                        // Network, encoding and parse errors from the whole thread end here and
                        // are only logged.
                        Log.e("LOGGER", "Exception : " + e.getMessage());
                    }
                }
            };

            thread.start();
        }
    }

    /**
     * Builds an unsaved message object stamped with the current house and chatid. toOrFrom carries
     * the status text: "Pending" from the send button, or column 3 from getData.
     */
    OneToGroupPeople addToChat(String personName, String chatMessage, String toOrFrom) {
        Log.e("LOGGER", "inserting : " + personName + ", " + chatMessage + ", " + toOrFrom + " , " + chattingToDeviceID);
        OneToGroupPeople curChatObj = new OneToGroupPeople();
        curChatObj.setPERSON_NAME(personName);
        curChatObj.setPERSON_CHAT_MESSAGE(chatMessage);
        curChatObj.setPERSON_CHAT_TO_FROM(toOrFrom);
        curChatObj.setHOUSE_ID(Data.OTG_ApartmentId);
        curChatObj.setCHAT_ID("" + chatid);
        curChatObj.setPERSON_EMAIL("user@mail.example");
        return curChatObj;
    }


}
