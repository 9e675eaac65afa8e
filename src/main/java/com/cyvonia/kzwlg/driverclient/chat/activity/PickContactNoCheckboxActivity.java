/*
 * Shows the shared contact list without checkboxes and returns the tapped contact's username to
 * the caller. It copies ChatsActivity.ContactInfoList into its own list, drops the
 * "item_new_friends" entry, and backs a NewContactAdapter with the result. A tap sets RESULT_OK
 * with "username" and finishes.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.adapter.NewContactAdapter;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.widget.Sidebar;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;

import java.util.ArrayList;
import java.util.List;

public class PickContactNoCheckboxActivity extends BaseActivity {

	private Sidebar sidebar;
	private ListView listView;
	private List<User> contactList;
	protected NewContactAdapter contactAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		//按屏幕比例调整标题栏
		LayoutProportion proportion=((SJYZApp)getApplication()).getProportion();
		RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.title);
		setTitleLayoutH(titleLayout,proportion);
		
		sidebar.setListView(listView);

		// A separate list, so the removal below leaves ChatsActivity.ContactInfoList itself
		// unchanged.
		contactList = new ArrayList<User>();
		for(int i=0;i<ChatsActivity.ContactInfoList.size();i++){
			contactList.add(ChatsActivity.ContactInfoList.get(i));
		}
		/**
		 * 判断是否有'新的朋友'标签，如果有则删除title条目
		 */
        if(contactList.get(0).getUsername().equals("item_new_friends")){
        	// Index 0 is checked first; otherwise the loop removes only the first match and stops,
        	// so no element is skipped after a removal.
        	contactList.remove(0);
        }else{
        	for(int i=0;i<contactList.size();i++){
     			if(contactList.get(i).getUsername().equals("item_new_friends")){
     				contactList.remove(i);
     				break;
     			}
         }
        }
        listView.setDividerHeight(0);
		contactAdapter=new NewContactAdapter(this, R.layout.row_contact_item, contactList,null);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		
	}

	protected void onListItemClick(int position) {
		// Positions index the filtered list, so the tap returns that contact's username under
		// "username".
		setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getUsername()));
		finish();
	}
	
	@Override
	public void back(View view) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}
	
	
}
