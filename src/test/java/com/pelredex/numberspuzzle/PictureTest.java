/*
 * Covers the custom picture. The add button asks for the storage permission and then opens a
 * gallery pick, and the chosen file's path is read through a content query. The picture is cut
 * into one piece per cell and set as each tile's background. Robolectric's bitmap shadows record
 * what each bitmap was made from, which lets the tests trace a tile back to its file. It also
 * checks that a pick with no file keeps the bundled picture, and that rotation keeps the picture
 * together with the board, moves, time and pause state.
 */
package com.pelredex.numberspuzzle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PictureTest extends PuzzleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The file that the tile's piece of picture was cut from, or null for the bundled one. */
    static String source(MainActivity activity, int tile) {
        // Walks back through each bitmap's source bitmap until it reaches the one that was
        // decoded, and returns the path that bitmap came from.
        Bitmap bitmap = ((BitmapDrawable) activity.tiles[tile].getBackground()).getBitmap();
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        return shadowOf(bitmap).getCreatedFromPath();
    }

    /** Picks a picture from the gallery, whose content hands back the picture's file. */
    File pickPicture(MainActivity activity) throws Exception {
        File file = folder.newFile("picked.png");
        // Writes a real 60 by 60 PNG so the file exists and decodes.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        pick(activity, file.getPath());
        return file;
    }

    /** Picks the gallery entry whose data column holds the path. */
    static void pick(MainActivity activity, String path) {
        // The permission is granted first so the click goes straight to the gallery pick instead
        // of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.add3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(activity.RESULT_LOAD_IMAGE, pick.requestCode);

        // Any content uri works: the resolver is told to answer a query for it with one row whose
        // DATA column holds the path, which may be null.
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        // Delivers the pick as if the gallery had returned it, handing back the uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void pickedPictureIsSplitOverTheTiles() throws Exception {
        MainActivity activity = launch().get();
        assertNull(source(activity, 0));
        File picture = pickPicture(activity);
        // Tile 4 is the centre of the 3x3 grid, so its piece starts one piece width from the left
        // edge and one piece height from the top.
        Bitmap centre = ((BitmapDrawable) activity.tiles[4].getBackground()).getBitmap();
        assertEquals(centre.getWidth(), shadowOf(centre).getCreatedFromX());
        assertEquals(centre.getHeight(), shadowOf(centre).getCreatedFromY());
        // All nine tiles, the hidden one included, are cut from the picked file.
        for (int tile = 0; tile < 9; tile++) {
            assertEquals(picture.getPath(), source(activity, tile));
        }
    }

    @Test
    public void aPickWithoutAFileKeepsTheBundledPicture() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, no file decodes to null
        ActivityController<MainActivity> controller = launch();
        // With a null path the decode fails, and the tiles keep their bundled backgrounds, also
        // after the activity is recreated.
        pick(controller.get(), null);
        assertNull(source(controller.get(), 0));
        assertNull(source(controller.recreate().get(), 0));
    }

    @Test
    public void withoutPermissionItAsksAndOpensNothing() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.add3).performClick();
        // The click starts the permission request instead of the gallery, so the next started
        // intent is not a pick.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void rotationKeepsTheGameAndThePicture() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        File picture = pickPicture(activity);
        // Tile 7 slides right once during a running game, seven seconds pass, and the second click
        // pauses the game before the rotation.
        activity.findViewById(R.id.start3).performClick();
        fling(activity, 7, 1, 0);
        wait(7);
        activity.findViewById(R.id.start3).performClick();

        // Adding the landscape qualifier makes recreate go through a configuration change, as a
        // rotation does.
        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.recreate().get();
        // The empty tile 8 is still in cell 7 and tile 7 in cell 8, where the slide left them.
        assertEquals(7, cellOf(activity, 8));
        assertEquals(8, cellOf(activity, 7));
        assertEquals("Moves : 1", text(activity, R.id.moves3));
        assertEquals("Time : 0:07", text(activity, R.id.time3));
        // The game comes back paused, with its menu showing and the grid hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_linear).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.grid).getVisibility());
        assertEquals(picture.getPath(), source(activity, 0));

        activity.findViewById(R.id.resume_button).performClick();
        wait(3);
        // 7 seconds before the rotation plus 3 after resuming give 0:10.
        assertEquals("Time : 0:10", text(activity, R.id.time3));
        // Sliding tile 7 back from cell 8 solves the board, so the empty tile shows as it does on
        // a win, and the move still counts.
        fling(activity, 8, -1, 0);
        assertEquals(View.VISIBLE, activity.tiles[8].getVisibility());
        assertEquals("Moves : 2", text(activity, R.id.moves3));
    }
}
