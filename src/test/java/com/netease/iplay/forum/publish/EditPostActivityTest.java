/*
 * Tests writing a new thread on board 101 while logged in, with the editor opened the way a user
 * opens it from the board's edit button. Setup starts a LoginServer, logs in and answers the form
 * check with form hash "fh1" and upload hash "uh1", which later show up in the upload and submit
 * requests. openEditor answers the board list with the given thread types, opens the board, clicks
 * its edit button, builds the editor from the intent that click started and waits for the form
 * check's outcome. The tests cover categories, emoji, gallery uploads, submit refusal and success,
 * deleting an upload, and form-check refusals; a null from server.request is treated as no such
 * request.
 */
package com.netease.iplay.forum.publish;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.LoginActivity_;
import com.netease.iplay.LoginServer;
import com.netease.iplay.R;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.forum.detail.ForumDetailActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A new thread from a board, behind the login: category, title, emoji, image upload, submit. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditPostActivityTest {
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        server.logIn();
        // A test can replace this checkpost answer before calling openEditor, as
        // formCheckRefusalOpensLoginOrCloses does.
        server.answer("submodule=checkpost", "{\"variables\":{\"member_uid\":\"7\",\"formhash\":\"fh1\",\"allowperm\":{\"uploadhash\":\"uh1\"}}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the editor from the board's edit button, as a user does. */
    private EditPostActivity_ openEditor(String types) throws Exception {
        // types is spliced into threadtypes.types as raw JSON pairs, such as "1":"Guide".
        server.answer("fid=101&page=1", "{\"variables\":{\"member_uid\":\"7\",\"forum\":{\"fid\":\"101\",\"name\":\"Board A\"},\"sublist\":[],"
                + "\"threadtypes\":{\"types\":{" + types + "}},\"forum_threadlist\":[{\"tid\":\"11\",\"displayorder\":\"0\",\"subject\":\"First thread\",\"author\":\"ann\",\"lastpost\":\"1500000000\"}]}}");
        ForumDetailActivity board = Robolectric.buildActivity(ForumDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ForumDetailActivity.class).putExtra("forum_fid", "101")).setup().get();
        await(() -> text(board.findViewById(R.id.crv_forum_detail), "First thread") != null);
        board.findViewById(R.id.editArea).performClick();
        // The editor is built from the exact intent the board started, so it gets the board's
        // extras.
        EditPostActivity_ editor = Robolectric.buildActivity(EditPostActivity_.class, shadowOf(board).getNextStartedActivity()).setup().get();
        // the form check's answer is read: its form hash kept, or the login opened or the editor closed
        await(() -> BbsApi.getInstance().getFormhash2() != null || editor.isFinishing() || shadowOf(editor).peekNextStartedActivity() != null);
        return editor;
    }

    /** A picture in the phone's gallery; the upload folder made by an earlier test's app may be gone. */
    private static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A blank 64 by 48 RGB image is written as PNG, so the upload has a real file to read.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        new File(CachePaths.uploadPath).mkdirs();
        return picture;
    }

    @Test
    public void newThreadWithCategoryEmojiAndImage() throws Exception {
        EditPostActivity_ editor = openEditor("\"1\":\"Guide\",\"2\":\"讨论\"");
        TextView category = (TextView) editor.findViewById(R.id.chooseCategoryBtn);
        // With a type named "讨论" present, it is chosen by default before the user picks anything.
        assertEquals("讨论", category.getText().toString());
        editor.findViewById(R.id.categoryArea).performClick();
        await(() -> text(editor.findViewById(R.id.postCategoryList), "Guide") != null);
        text(editor.findViewById(R.id.postCategoryList), "Guide").performClick();
        // Picking "Guide" changes the shown category; its key 1 is later sent as typeid=1.
        assertEquals("Guide", category.getText().toString());

        EditText name = (EditText) editor.findViewById(R.id.postName);
        EditText content = (EditText) editor.findViewById(R.id.postContent);
        name.requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the category chip folds away
        name.setText("My title");
        editor.findViewById(R.id.emotionBtn).performClick();
        await(() -> editor.findViewById(R.id.emojiContainer).isShown() && editor.findViewById(R.id.emojiGridView) != null);
        GridView emojis = (GridView) editor.findViewById(R.id.emojiGridView);
        // The emoji grid's second cell inserts the code {:1_2:} into the content.
        emojis.performItemClick(emojis.getChildAt(1), 1, 1);
        await(() -> content.getText().toString().equals("{:1_2:}"));
        content.getText().append(" Hello");

        File picture = picture();
        // External storage is reported mounted before the upload button is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The reply "5821" becomes the attachment id, which appears in the content as
        // [attach]5821[/attach] and in the submit as attachnew[5821]=yes.
        server.answer("module=forumupload", "5821");
        editor.findViewById(R.id.upLoadImgBtn).performClick();
        // Before any upload the image list holds one tile, the one that opens the picker dialog.
        await(() -> editor.findViewById(R.id.recyclerView) != null && ((ViewGroup) editor.findViewById(R.id.recyclerView)).getChildCount() == 1);
        ((ViewGroup) editor.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_gallery).performClick();
        // The gallery choice starts an ACTION_PICK for a result; answering it with the PNG's file
        // URI starts the upload.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> content.getText().toString().contains("[attach]5821[/attach]"));
        // The image counter shows 1 after the upload.
        assertEquals("1", ((TextView) editor.findViewById(R.id.upload_img_num)).getText().toString());
        String upload = server.request("module=forumupload");
        // The upload is a multipart POST to the forumupload module carrying the upload hash uh1
        // and the file in the Filedata part.
        assertTrue(upload, upload.contains("POST /api/mobile/index.php?version=163&module=forumupload") && upload.contains("uh1") && upload.contains("name=\"Filedata\""));

        // the forum refuses once: the reason is shown and the button comes back
        server.answer("topicsubmit=yes", "{\"message\":{\"messageval\":\"post_flood_ctrl\",\"messagestr\":\"Too fast\"}}");
        View publish = editor.findViewById(R.id.publishBtn);
        assertTrue(publish.isEnabled());
        publish.performClick();
        await(() -> "Too fast".equals(ShadowToast.getTextOfLatestToast()) && publish.isEnabled());
        // The sent body is URL-decoded so it can be read as plain text: fid, subject and the
        // message starting with the emoji code, the attachment tag, and at the end the form hash,
        // typeid 1 for "Guide", the notice and signature flags and the attachment flag.
        String sent = URLDecoder.decode(server.request("topicsubmit=yes"), "UTF-8");
        assertTrue(sent, sent.contains("fid=101&subject=My title&message={:1_2:}") && sent.contains("[attach]5821[/attach]")
                && sent.endsWith("&formhash=fh1&typeid=1&allownoticeauthor=1&usesig=1&attachnew[5821]=yes"));

        server.answer("topicsubmit=yes", "{\"message\":{\"messageval\":\"post_newthread_succeed\",\"messagestr\":\"ok\"}}");
        publish.performClick();
        await(editor::isFinishing);
        // The success toast is the app's own text, not the reply's messagestr "ok".
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        // Success is also followed by a request to the card-api host.
        await(() -> server.request("card-api.example") != null);
    }

    /** Without a "讨论" category nothing is chosen: the post can't go until one is. */
    @Test
    public void categoryMustBeChosenWhenTheBoardHasNoDefault() throws Exception {
        EditPostActivity_ editor = openEditor("\"1\":\"Guide\"");
        EditText name = (EditText) editor.findViewById(R.id.postName);
        name.requestFocus();
        name.setText("My title");
        ((EditText) editor.findViewById(R.id.postContent)).setText("Hello");
        // With no category the publish button stays disabled even though a title and content are
        // set.
        assertFalse(editor.findViewById(R.id.publishBtn).isEnabled());
        // performClick calls the click listener even on a disabled view, so the editor's own check
        // runs: it toasts the choose-a-category text and sends no submit.
        editor.findViewById(R.id.publishBtn).performClick();
        assertEquals("请选择主题分类", ShadowToast.getTextOfLatestToast());
        assertNull(server.request("topicsubmit=yes"));

        // leaving it asks with the discard question alone, not with an earlier dialog's text or icon
        DialogHelper.showPointsTaskTip(editor);
        // Once the looper runs, the tip dialog is found by the tag "confirm_dialog" and dismissed,
        // so only the discard dialog is left to check.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("confirm_dialog")).dismiss();
        // Back on an edited form brings up the dialog tagged "EDIT_POST_ACTIVITY".
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        View discard = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EDIT_POST_ACTIVITY")).getView();
        assertEquals("放弃本次编辑？", ((TextView) discard.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(discard.findViewById(R.id.dialog_title).isShown() || discard.findViewById(R.id.ivFace).isShown());
    }

    /** A failed upload shows the failure tile and adds no image to the post. */
    @Test
    public void failedUploadAddsNothing() throws Exception {
        EditPostActivity_ editor = openEditor("\"2\":\"讨论\"");
        // The reply "-3" is not taken as an attachment id; it counts as a failed upload.
        server.answer("module=forumupload", "-3");
        File picture = picture();
        editor.findViewById(R.id.upLoadImgBtn).performClick();
        await(() -> editor.findViewById(R.id.uploadImageNum) != null);
        // The picked file goes straight to onActivityResult with request code 1002, skipping the
        // picker dialog used in the first test.
        editor.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the failure the counter shows 0 and the content stays empty, though the upload
        // request was sent.
        await(() -> "0".equals(((TextView) editor.findViewById(R.id.upload_img_num)).getText().toString()));
        assertTrue(server.request("module=forumupload") != null);
        assertEquals("", ((EditText) editor.findViewById(R.id.postContent)).getText().toString());
    }

    /** The forum asks for a login when checking the form: the login screen opens; any other refusal closes the editor. */
    @Test
    public void formCheckRefusalOpensLoginOrCloses() throws Exception {
        // A to_login refusal must open the login screen and toast messagestr.
        server.answer("submodule=checkpost", "{\"variables\":{},\"message\":{\"messageval\":\"to_login\",\"messagestr\":\"Please log in\"}}");
        EditPostActivity_ editor = openEditor("\"2\":\"讨论\"");
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(LoginActivity_.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());

        server.answer("submodule=checkpost", "{\"variables\":{},\"message\":{\"messageval\":\"forum_nopermission\",\"messagestr\":\"No permission\"}}");
        // Any other refusal, here forum_nopermission, must finish the editor; openEditor's wait
        // accepts either outcome.
        EditPostActivity_ closed = openEditor("\"2\":\"讨论\"");
        await(closed::isFinishing);
    }

    /** An uploaded image deleted from the list leaves the post's text and is not sent along. */
    @Test
    public void imageDeletedFromTheListIsNotSent() throws Exception {
        EditPostActivity_ editor = openEditor("\"2\":\"讨论\"");
        EditText name = (EditText) editor.findViewById(R.id.postName);
        EditText content = (EditText) editor.findViewById(R.id.postContent);
        name.requestFocus();
        name.setText("My title");
        content.setText("Hello");
        server.answer("module=forumupload", "5821");
        File picture = picture();
        editor.findViewById(R.id.upLoadImgBtn).performClick();
        await(() -> editor.findViewById(R.id.uploadImageNum) != null);
        editor.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> content.getText().toString().contains("[attach]5821[/attach]"));
        ViewGroup list = (ViewGroup) editor.findViewById(R.id.recyclerView);
        // After one upload the list holds two tiles with the image first; the wait also covers its
        // delete button being wired.
        await(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.delBtn).hasOnClickListeners());
        list.getChildAt(0).findViewById(R.id.delBtn).performClick();
        // Deleting the image removes its [attach] tag from the content, leaving just "Hello".
        assertEquals("Hello", content.getText().toString());

        server.answer("topicsubmit=yes", "{\"message\":{\"messageval\":\"post_newthread_succeed\",\"messagestr\":\"ok\"}}");
        editor.findViewById(R.id.publishBtn).performClick();
        await(editor::isFinishing);
        String sent = URLDecoder.decode(server.request("topicsubmit=yes"), "UTF-8");
        // The submit carries no attachnew flag for the deleted id.
        assertFalse(sent, sent.contains("attachnew"));
    }
}
