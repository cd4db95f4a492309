/*
 * Guest-login screen. On creation it fills the username field with the locally cached account that
 * has the latest login_time, adds icons for enabled third-party logins, and offers a popup list of
 * the other cached accounts. The login button reads the stored password for the typed name from
 * the local user table and sends a LoginRequest. Success saves the session and the account;
 * failure shows the error. The dropdown PopupWindow is rebuilt by showDropdown() whenever it is
 * null and reset to null on dismiss. Every handler here shares accountStore, the controller's
 * UserDao, and its database is re-fetched before each direct query.
 */
package com.garnetix.ui.origin;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {
    /**
     * Set to null in onCreateView, so getParentStage() returns null for this stage.
     */
    Stage parentStage;

    @Override
    public final Stage getParentStage() {
        return parentStage;
    }

    EditText usernameInput;

    private Button loginButton;

    UserDao accountStore;

    PopupWindow dropdownWindow;

    private ImageView clearButton;

    /**
     * List adapter for the cached-account popup. Each row map carries only a "name" key. getView
     * builds and binds every row itself, so the from/to arrays given to SimpleAdapter do not
     * affect what is drawn.
     */
    final class PulldownAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> items;

        public PulldownAdapter(Context context, List<HashMap<String, Object>> aItems, int resource,
                String[] from, int[] to) {
            super(context, aItems, resource, from, to);
            items = aItems;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(final int position) {
            // Returns the position itself, not the row's map.
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a row is inflated once, its child views are cached in a
            // ViewHolder stored as the tag, and reused rows only rebind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.garnetix_fragment_pulldown, null);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.dropdown_delete);
                holder.nameText = (TextView) convertView.findViewById(R.id.dropdown_textview);
                holder.userLogo = (ImageView) convertView.findViewById(R.id.dropdown_userlogo);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // As a side effect, rendering a row overwrites the outer accountType field. Accounts
            // of type "garnetix" get the SDK icon and a delete button; every other type gets the
            // guest icon and no delete button, so only those accounts can be removed from the
            // list.
            accountType = accountStore.getUserType(items.get(position).get("name").toString());
            if (accountType.equals("garnetix")) {
                holder.userLogo.setBackgroundResource(R.drawable.garnetix_icon_s);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.userLogo.setBackgroundResource(R.drawable.guest_icon_red);
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.nameText.setText(items.get(position).get("name").toString());
            final PulldownAdapter adapter = this;
            // Returning true consumes the touch on the name text. It fills the input, updates the
            // logo and closes the popup, so the row click listener below fires only for touches
            // outside the text.
            holder.nameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    adapter.getOuter().usernameInput.setText((String) items.get(position).get(
                            "name"));
                    adapter.getOuter().accountType = adapter.getOuter().accountStore
                            .getUserType((String) items.get(position).get("name"));
                    adapter.getOuter().updateUserLogo(adapter.getOuter().accountType);
                    if (adapter.getOuter().dropdownWindow != null)
                        adapter.getOuter().dropdownWindow.dismiss();
                    return true;
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting dismisses the popup, and its onDismiss listener sets dropdownWindow
                    // to null. If accounts remain, showDropdown() builds a fresh list without the
                    // deleted name and shows it under the input again. Otherwise the window is
                    // closed and cleared.
                    if (adapter.getOuter().accountStore.getAllUsernames().length > 0) {
                        adapter.getOuter().accountStore.deleteUser(
                                (String) items.get(position).get("name"));
                        adapter.getOuter().dropdownWindow.dismiss();
                    }
                    String[] userAccounts = adapter.getOuter().accountStore.getAllUsernames();
                    if (userAccounts.length > 0) {
                        adapter.getOuter().showDropdown();
                        adapter.getOuter().dropdownWindow.showAsDropDown(
                                adapter.getOuter().usernameInput);
                    } else if (adapter.getOuter().dropdownWindow != null) {
                        adapter.getOuter().dropdownWindow.dismiss();
                        adapter.getOuter().dropdownWindow = null;
                    }

                }
            });
            // Row click does the same as the name-text touch: fill the field, record the account
            // type, update the logo and close the popup.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getOuter().usernameInput.setText((String) items.get(position).get(
                            "name"));
                    adapter.getOuter().accountType = adapter.getOuter().accountStore
                            .getUserType((String) items.get(position).get("name"));
                    adapter.getOuter().updateUserLogo(adapter.getOuter().accountType);
                    adapter.getOuter().dropdownWindow.dismiss();
                }
            });
            convertView.setSelected(false);
            return convertView;
        }

        final TouristLoginStage getOuter() {
            return TouristLoginStage.this;
        }
    }

    final class ViewHolder {
        ImageButton deleteButton;
        TextView nameText;
        ImageView userLogo;
        private TouristLoginStage owner = TouristLoginStage.this;
    }

    private PulldownAdapter dropdownAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent stage is cleared each time the view is created.
        super.onCreate(savedInstanceState);
        parentStage = null;

        View root = inflater.inflate(
                R.layout.garnetix_fragment_tourist_login, null);
        GarnetixController.getInstance().setUserName("TouristLoginStage");
        ImageView sdkLogo = (ImageView) root
                .findViewById(R.id.touristlogin_garnetix_login);
        sdkLogo.setImageResource(R.drawable.garnetix_icon);
        // The SDK logo leaves guest login for the regular login flow in the host activity.
        sdkLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showLoginFromSwitcher();
            }
        });

        root.findViewById(R.id.tourist_return_btn).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                });
        // The controller's shared UserDao, used for the password lookup, the latest-user preload
        // and the dropdown list.
        this.accountStore = GarnetixController.getInstance().userDao;

        usernameInput = (EditText) root.findViewById(R.id.touris_login_username_edittext);
        loginButton = (Button) root.findViewById(R.id.garnetix_fragment_tourist_login);
        clearButton = (ImageView) root.findViewById(R.id.tourist_login_username_clear);
        userLogo = (ImageView) root.findViewById(R.id.login_userlogo);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does local cache contain username?
                final String username = usernameInput.getText().toString();
                // The database is taken from the controller again before each raw query, and
                // accountStore.close() is called once the cursor is closed.
                accountStore.database = GarnetixController.getInstance().getDatabase();
                // A parameterized query for the typed name. Only the first matching row's password
                // is read. With no match storedPassword stays empty, and the check below returns
                // after logging a warning. Guest login therefore needs an account already cached
                // with a stored password.
                Cursor storedUser = accountStore.database.rawQuery(
                        "select * from garnetix_user_table_100 where username = ?",
                        new String[] { username });
                String storedPassword = "";
                if (storedUser.getCount() > 0) {
                    storedUser.moveToFirst();
                    storedPassword = storedUser.getString(storedUser.getColumnIndex("password"));
                }
                storedUser.close();
                accountStore.close();
                // Kept in a field because the LoginRequest below is built from it.
                password = storedPassword;
                if (TextUtils.isEmpty(password)) {
                    Logger.logWarn("TouristLoginStage", "游客密码为空");

                    return;
                }

                LoginRequest login = new LoginRequest(username, password) {
                    @Override
                    public void onLoginSuccess(final String username, final String password, final String userId,
                            final String nickname, final String loginToken, final String userType,
                            final String extraData) {
                        GarnetixController.getInstance().hideProgressWhenReady();
                        // Order on success: hide the progress dialog, store login info, mark the
                        // mode GUEST_LOGIN, store the userId/token pair, then turn remembering
                        // off.
                        GarnetixController.getInstance().saveLoginInfo(username, password, userId, nickname,
                                loginToken, userType, extraData);
                        GarnetixController.getInstance().setLoginMode("GUEST_LOGIN");
                        GarnetixController.getInstance().saveCredentials(userId, loginToken);
                        GarnetixController.getInstance().setRememberLogin(Boolean.FALSE);
                        // The account is saved on the main thread with the current time as
                        // login_time. This is the value the preload in onCreateView compares, so
                        // this account is prefilled next time.
                        GarnetixController.getInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                long timeMillis = System.currentTimeMillis();
                                accountStore.saveUser(username, password, userId, nickname, loginToken,
                                        userType, timeMillis, 1);
                            }
                        });

                        // finishLogin runs right away and does not wait for the posted save.
                        TouristLoginStage.this.finishLogin(false);
                    }

                    @Override
                    public void onLoginFailed(final int retCode, String errMsg) {
                        GarnetixController.getInstance().hideProgressWhenReady();
                        // The error is shown immediately. Only for retCode -104 does the stage
                        // switch to the regular login screen, after 500 ms.
                        GarnetixController.getInstance().postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retCode == -104) {
                                    ((OriginalLoginActivity) getActivity()).showLoginFromSwitcher();
                                }
                            }
                        }, 500L);

                        TouristLoginStage.this.showError(errMsg);
                    }
                };
                // Both callbacks call hideProgressWhenReady, which pairs with the progress dialog
                // enabled here.
                login.enableProgressDialog(true);
                login.connect();
            }
        });
        // Toggles the account popup. When no window exists it is built first, but only if any
        // usernames are cached; otherwise a toast explains that there is nothing to list.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropdownWindow != null)
                {
                    if (!dropdownWindow.isShowing()) {
                        dropdownWindow.showAsDropDown(usernameInput);
                    } else {
                        dropdownWindow.dismiss();
                    }// 收起下拉框
                } else {
                    String[] userAccounts = accountStore.getAllUsernames();
                    if (userAccounts.length > 0) {
                        userAccounts = accountStore.getAllUsernames();
                        showDropdown();
                        // A window just built by showDropdown() is not yet showing, so this branch
                        // always shows it.
                        if (!dropdownWindow.isShowing()) {
                            dropdownWindow.showAsDropDown(usernameInput);
                        } else {
                            dropdownWindow.dismiss();
                        }// 收起下拉框
                    } else {
                        Toast.makeText(getActivity(), R.string.garnetix_login_clear_tip, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
        // try to pre-load username from latest loggedin user
        long maxLoginTime = 0;
        String username = "";
        // Preload: scan every row for the largest login_time, then fetch a row with exactly that
        // value. For login times 1000, 3000 and 2000 the maximum is 3000 and that row's username
        // is used. With an empty table the maximum stays 0, no row is found and the field stays
        // empty. On ties, the first row the query returns wins.
        this.accountStore.database = GarnetixController.getInstance().getDatabase();
        Cursor allusers = this.accountStore.database.query("garnetix_user_table_100", null,
                null, null, null, null, null);
        long loginTime = 0;
        int userCount = allusers.getCount();
        if (userCount > 0) {
            allusers.moveToFirst();
            for (int i = 0; i < userCount; i++) {
                loginTime = allusers.getLong(allusers.getColumnIndex("login_time"));
                if (loginTime > maxLoginTime)
                    maxLoginTime = loginTime;
                allusers.moveToNext();
            }
        }
        allusers.close();
        String sql = "select * from garnetix_user_table_100 where login_time = '"
                + maxLoginTime + "'";
        Cursor latestUser = this.accountStore.database.rawQuery(sql, null);
        if (latestUser.getCount() > 0) {
            latestUser.moveToFirst();
            username = latestUser.getString(latestUser.getColumnIndex("username"));
        }
        latestUser.close();
        this.accountStore.close();

        this.usernameInput.setText(username);
        // The logo is updated only when a name was found; otherwise it keeps the layout's default.
        this.accountType = this.accountStore.getUserType(username);
        if (!TextUtils.isEmpty(username))
            updateUserLogo(accountType);
        addThirdPartyLogins(root);

        // The popup excludes the name already in the field, so with a single cached account it
        // would have no rows. The button is shown only when more than one account exists.
        if (this.accountStore.getAllUsernames().length > 1) {
            this.clearButton.setVisibility(View.VISIBLE);
        } else
            this.clearButton.setVisibility(View.INVISIBLE);
        return root;
    }

    /**
     * Builds a new popup from the current store, leaving out the name in the input. For accounts
     * a, b, c with b typed, the rows are a and c. The popup takes the input's width, and a tap
     * outside closes it. Its dismiss listener nulls dropdownWindow so the next request rebuilds
     * it.
     */
    void showDropdown() {
        List<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        String[] userAccountsList = this.accountStore.getAllUsernames();
        for (int i = 0; i < userAccountsList.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (!userAccountsList[i].equals(this.usernameInput.getText().toString())) {
                map.put("name", userAccountsList[i]);
                item.add(map);
            }

        }

        dropdownAdapter = new PulldownAdapter(getActivity(), item, R.layout.garnetix_fragment_pulldown,
                new String[] { "name", "drawable" }, new int[] { R.id.dropdown_textview,
                        R.id.dropdown_delete });

        ListView userLists = new ListView(getActivity());
        userLists.setAdapter(dropdownAdapter);
        dropdownWindow = new PopupWindow(userLists, usernameInput.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dropdownWindow.setFocusable(true);
        dropdownWindow.setOutsideTouchable(true);
        dropdownWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
        final TouristLoginStage outer = this;
        dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                outer.dropdownWindow = null;
            }
        });
    }

    /**
     * Uses the same rule as the dropdown rows: type "garnetix" gets the SDK icon, anything else
     * the guest icon.
     */
    private void updateUserLogo(String accouuntType)
    {
        if (accouuntType.equals("garnetix"))
            userLogo.setBackgroundResource(R.drawable.garnetix_icon_s);
        else
            userLogo.setBackgroundResource(R.drawable.guest_icon_red);
    }
    private String password;
    private ImageView userLogo;
    private String accountType;

    /**
     * Closes the shared accountStore whenever the stage stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        accountStore.close();
    }

    /**
     * When no third-party platform is enabled, the icon row and its divider are hidden. Otherwise
     * one square icon is added per enabled name, and tapping it passes that name in a "tpName"
     * bundle to the host activity's loginWithThirdPlatform.
     */
    private void addThirdPartyLogins(View root) {
        GarnetixController.getInstance().thirdPlatformManager
                .getThirdPlatformByName("GoogleGame");
        final List<String> tpNames = GarnetixController.getInstance().thirdPlatformManager
                .getEnabledThirdPlatformNames();
        LinearLayout thirdPartyLoginLayout = (LinearLayout) root
                .findViewById(R.id.touristlogin_tplogin_layout);

        if (tpNames.size() == 0) {
            thirdPartyLoginLayout.setVisibility(View.GONE);
            root.findViewById(R.id.touristlogin_tplogin_divider).setVisibility(
                    View.GONE);
        } else {
            int margin = (int) root.getContext().getResources()
                    .getDimension(R.dimen.garnetix_layout_value_12);
            for (int i = 0; i < tpNames.size(); i++) {
                final String tpName = tpNames.get(i);
                final ThirdPlatform thirdPlatform = GarnetixController.getInstance().thirdPlatformManager
                        .getThirdPlatformByName(tpName);
                ImageView iconImage = new ImageView(root.getContext());
                int iconId = thirdPlatform.getIconResource();
                iconImage.setImageResource(iconId);

                int size = (int) root.getContext().getResources()
                        .getDimension(R.dimen.garnetix_layout_value_40);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        size, size);
                // Only icons after the first get a left margin. With three icons the margins are
                // 0, m, m, so spacing is only between icons.
                if (i > 0)
                    params.leftMargin = margin;
                iconImage.setLayoutParams(params);

                iconImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tpName", tpName);
                        ((OriginalLoginActivity) getActivity())
                                .loginWithThirdPlatform(bundle);
                    }
                });
                // A platform whose support check returns false is skipped only when its name
                // matches, ignoring case, the constant looked up at the top. Every other
                // platform's icon is added.
                if (thirdPlatform != null && !thirdPlatform.isSupportGoogle()) {
                    if (tpName.equalsIgnoreCase("GoogleGame"))
                        continue;
                    else
                        thirdPartyLoginLayout.addView(iconImage);
                } else {
                    thirdPartyLoginLayout.addView(iconImage);
                }

            }
        }
    }

    /**
     * Runs the base back handling, then ends the login flow with true instead of returning to a
     * parent stage.
     */
    @Override
    protected final void onBack() {
        super.onBack();
        this.finishLogin(true);
    }


}
