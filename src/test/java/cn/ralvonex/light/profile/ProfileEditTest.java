/*
 * Drives the own-profile edit screen under Robolectric against StubServer. Each test logs in,
 * either with SocialTestBase's logIn or, for a freshly registered user, with the local keep
 * helper. It then opens ProfileEditActivity through open(), works its views and dialogs, and
 * checks what the screen shows or what the server's SocialStore holds. The picker helpers act on
 * whichever dialog ShadowDialog reports as latest, so each click that shows a dialog must come
 * before pickers() or ok() is used on it. Screens.settle pauses give background loads and sends
 * time to land before anything is asserted.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.my.profile.PhotoEditActivity;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.view.TYItemPicker;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * J07: the own profile's edit screen (opened from the "my" tab's edit button, as UserHeaderHelper
 * opens it) shows the profile from the server, and a changed sex, birthday and home sent from it
 * is there when the profile is read again; a quickly registered user changes the name there. The own
 * profile's edit opens it too.
 */
public class ProfileEditTest extends SocialTestBase {

    @Test
    public void aProfileEditedAndSentIsThereWhenReadAgain() throws Exception {
        // alice's profile is read from the server, so these checks also pin down her seeded sex,
        // birthday and home.
        logIn("alice", "alice123");
        ProfileEditActivity edit = open();
        assertEquals(edit.getString(R.string.female), text(edit, R.id.sex_value));
        assertEquals("1995-03-12", text(edit, R.id.birthday));
        assertEquals("上海-上海", text(edit, R.id.city));
        // The name row is visible only for a quickly registered user, as the last test shows.
        assertEquals(View.GONE, edit.findViewById(R.id.user_name).getVisibility()); // not a quickly registered name

        edit.findViewById(R.id.sex_value).performClick();
        // The sex choices are a ListView inside the latest dialog's window, and find returns the
        // first one in tree order.
        ListView sexes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Row 0 of the sex list must stand for male, because the reopened screen is expected to
        // show male after this pick.
        sexes.performItemClick(sexes.getAdapter().getView(0, null, sexes), 0, 0);

        edit.findViewById(R.id.birthday).performClick();
        // The date dialog's pickers come back in year, month, day order, and setCurrent takes
        // zero-based indices. So 1993 - 1900 = 93 selects 1993, 6 selects the seventh month and 14
        // the fifteenth day, giving the 1993-07-15 asserted below.
        List<NumberPicker> date = pickers();
        ((TYItemPicker.PickerView) date.get(0)).setCurrent(1993 - 1900);
        ((TYItemPicker.PickerView) date.get(1)).setCurrent(6);
        ((TYItemPicker.PickerView) date.get(2)).setCurrent(14);
        // ok() confirms the dialog; until then the birthday text still shows the old date.
        ok();
        assertEquals("1993-07-15", text(edit, R.id.birthday));

        edit.findViewById(R.id.city).performClick();
        // The first picker is the province and the second the city, so the city index is taken
        // within the province just chosen.
        List<NumberPicker> home = pickers();
        ((TYItemPicker.PickerView) home.get(0)).setCurrent(2); // 浙江
        ((TYItemPicker.PickerView) home.get(1)).setCurrent(1); // 宁波
        ok();
        assertEquals("浙江-宁波", text(edit, R.id.city));

        // All three changes go to the server in one commit, and the toast is read only after the
        // settle has let the reply arrive.
        edit.findViewById(R.id.commit).performClick();
        Screens.settle(1500);
        assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());

        // A second, freshly built activity has to read the profile again, so matching values prove
        // the server kept the edit rather than the first screen's state.
        ProfileEditActivity again = open();
        assertEquals(edit.getString(R.string.male), text(again, R.id.sex_value));
        assertEquals("1993-07-15", text(again, R.id.birthday));
        assertEquals("浙江-宁波", text(again, R.id.city));
        // the description is sent back as it was read, not lost
        assertEquals("喜欢读书和跑步。", SocialStore.of(StubServer.state()).profile(StubServer.state().users().byName("alice").id).describe);
    }

    @Test
    public void theOwnProfilesEditOpensTheEditScreenWithTheProfile() throws Exception {
        // bob's seeded profile is male, born 1992-08-01, home 北京-北京.
        User bob = logIn("bob", "bob123");
        // the own profile, as the "my" tab's notes row opens it (with the login user)
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                intent(UserProfileActivity.class).putExtra("constant_user", bob)).setup().get();
        // The profile screen gets time to load before its edit menu item is chosen.
        Screens.settle(2000);
        shadowOf(profile).clickMenuItem(R.id.profile_menu_edit);
        // Robolectric only records an activity start, so the intent awaitStarted catches is built
        // into a real activity by the test.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                Screens.awaitStarted(ProfileEditActivity.class, 3000)).setup().get();
        Screens.settle(1500);
        assertEquals(edit.getString(R.string.male), text(edit, R.id.sex_value));
        assertEquals("1992-08-01", text(edit, R.id.birthday));
        assertEquals("北京-北京", text(edit, R.id.city));
    }

    @Test
    public void theAvatarOpensThePhotoEditorWhoseChooseButtonOffersThePictureSources() throws Exception {
        logIn("alice", "alice123");
        ProfileEditActivity edit = open();
        // The avatar opens the photo editor rather than a picker on this screen.
        edit.findViewById(R.id.avatar).performClick();
        PhotoEditActivity photo = Robolectric.buildActivity(PhotoEditActivity.class,
                Screens.awaitStarted(PhotoEditActivity.class, 2000)).setup().get();
        photo.findViewById(R.id.select_photo).performClick();
        ListView sources = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // The source dialog must offer one row per entry of the pictureitems array.
        assertEquals(photo.getResources().getStringArray(R.array.pictureitems).length, sources.getAdapter().getCount());
    }

    @Test
    public void takingAPhotoForTheAvatarStartsTheCameraWithAFileTheProviderServes() throws Exception {
        logIn("alice", "alice123");
        // The camera permission and a mounted external storage are set before the screen opens, so
        // the take-photo path can reach the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forgetFileProviderFolders();
        ProfileEditActivity edit = open();
        edit.findViewById(R.id.avatar).performClick();
        PhotoEditActivity photo = Robolectric.buildActivity(PhotoEditActivity.class,
                Screens.awaitStarted(PhotoEditActivity.class, 2000)).setup().get();
        photo.findViewById(R.id.select_photo).performClick();
        ListView sources = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0); // take a photo
        // getNextStartedActivity hands back the camera intent without running any camera.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is where the camera would write; a content scheme means a provider Uri
        // rather than a plain file path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // A null projection asks the provider for its default columns, and try-with-resources
        // closes the cursor even when an assertion fails.
        try (Cursor row = photo.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(row.moveToFirst()); // the provider serves the file the camera is to write
            // The served row's display name must equal the Uri's last segment, so the provider
            // resolves the very file the intent names.
            assertEquals(output.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void theHomePickerOpensOnTheFirstProvinceWithItsCities() throws Exception {
        logIn("bob", "bob123"); // bob lives in 北京, the first province
        ProfileEditActivity edit = open();
        assertEquals("北京-北京", text(edit, R.id.city));
        edit.findViewById(R.id.city).performClick();
        // Index 1 is the city picker; showing 北京 means the city list opened for the current
        // province rather than for another one.
        assertEquals("北京", ((TYItemPicker.PickerView) pickers().get(1)).getCurrentValue());
        // Confirming without a change must leave the home text as it was.
        ok();
        assertEquals("北京-北京", text(edit, R.id.city));
    }

    @Test
    public void aQuicklyRegisteredUserRenamesFromTheEditScreenAndATakenNameIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mobile = "13912345678";
        // The SMSCode StubServer returns carries the validation code, so registration can go ahead
        // without any message being read.
        SMSCode code = (SMSCode) new RegisterRepository(app).sendSMSCode("mobile=" + mobile + "&countryCode=86").getClientData();
        ClientRecvObject registered = UserConnector.fastRegister(app, mobile, code.getValidateCode(), "pass1234", null, null, "");
        // The server's message is passed to assertTrue and shown if the quick registration fails.
        assertTrue(registered.getMessage(), registered.isSuccess());
        // keep stores the new user as the logged-in one, so open() shows the quick user's profile.
        User quick = keep((User) registered.getClientData());

        ProfileEditActivity edit = open();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.user_name).getVisibility());
        // A quickly registered user's row shows the name the server assigned at registration.
        assertEquals(quick.getUserName(), text(edit, R.id.tv_user_name));
        edit.findViewById(R.id.user_name).performClick();
        UserNameEditActivity names = Robolectric.buildActivity(UserNameEditActivity.class,
                Screens.awaitStarted(UserNameEditActivity.class, 3000)).setup().get();
        EditText name = names.findViewById(R.id.username_et);

        // "bob" is an existing user's name: the server refuses it, the suggestion text appears,
        // and the screen stays open.
        name.setText("bob");
        names.findViewById(R.id.commit).performClick();
        Screens.settle(1500);
        assertEquals(View.VISIBLE, names.findViewById(R.id.tvsuggestname).getVisibility());
        assertFalse(names.isFinishing());

        // A free name is accepted: the success toast is shown and the screen finishes.
        name.setText("新名字");
        names.findViewById(R.id.commit).performClick();
        Screens.settle(2000);
        assertEquals(names.getString(R.string.change_username_success), ShadowToast.getTextOfLatestToast());
        assertTrue(names.isFinishing());
        // Both the locally stored login user and a fresh server read must carry the new name.
        User me = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(app));
        assertEquals("新名字", me.getUserName());
        ClientRecvObject read = RelationConnector.getUserInfoAllCount(app, me, quick.getLoginId());
        assertEquals("新名字", ((RalvonexUserBo) read.getClientData()).getName());
        // renamed once, the name row is gone
        assertEquals(View.GONE, open().findViewById(R.id.user_name).getVisibility());
    }

    /** Keeps a user as logged in, as the login screen does after a successful login. */
    private static User keep(User user) {
        Context app = RuntimeEnvironment.getApplication();
        user.setLastLoginTime(new Date());
        // The user type is set to User.USER_NOSSO_TYPE before the user is stored.
        user.setUserType(User.USER_NOSSO_TYPE);
        // Global.UserInfo.CurrentUser is set to this user along with the stored login.
        Global.UserInfo.CurrentUser = user;
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        // UserUtils.login writes the record into the configuration, which is where
        // LoginUserManager.getLoginUser reads it back in the rename test.
        UserUtils.login(app, ApplicationController.getConfiguration(app), bo);
        return user;
    }

    /** Opens the edit screen as the "my" tab's header (UserHeaderHelper) does. */
    private static ProfileEditActivity open() throws Exception {
        // setup() takes the activity through create, start and resume; the settle then lets the
        // profile read from the server fill the fields.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                intent(ProfileEditActivity.class)).setup().get();
        Screens.settle(1500);
        // The view tree is printed so a failing run shows what the screen held.
        System.out.println(Screens.describe(edit));
        return edit;
    }

    private static List<NumberPicker> pickers() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing keeps the search off an earlier dialog that has
        // since been dismissed.
        assertTrue(dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), NumberPicker.class);
    }

    private static void ok() {
        // button2 is taken as the dialog's confirm button; the assertions after each ok() show it
        // applies the picked values.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
    }

    /**
     * The search is depth-first in child order, and it does not descend into a view that already
     * matches. A NumberPicker, itself a ViewGroup, is therefore returned once, without its inner
     * views. When nothing matches, the result is an empty list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String text(ProfileEditActivity edit, int id) {
        // The view under the id must be a TextView; the cast fails otherwise.
        return ((TextView) edit.findViewById(id)).getText().toString();
    }
}
