/*
 * Checks DesignDAO against Robolectric's database. Two Gson-serialized cards are added, read back,
 * one is updated and the other deleted, and the rows are checked by id through DatabaseHelper.
 * addDesign returns the new id as a string, and that id is then used as the re-edit id, the row
 * key and the argument to update and delete.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DesignDAOTest {

    /**
     * Every card shares json id 101 and a 1050 by 600 size, so the sample image path alone tells
     * the saved designs apart.
     */
    private static String design(String sampleImg) {
        CardJson card = new CardJson(101);
        card.setSampleImg(sampleImg);
        card.setWidth(1050f);
        card.setHeight(600f);
        return new Gson().toJson(card);
    }

    @Test
    public void savedDesignsComeBackLastSavedFirstAndCanBeEditedAndDeleted() {
        DesignDAO designDAO = new DesignDAO(RuntimeEnvironment.getApplication());
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        int first = Integer.parseInt(designDAO.addDesign(design("file:///first.png")));
        int second = Integer.parseInt(designDAO.addDesign(design("file:///second.png")));

        // Designs come back last saved first: with first and second added in that order, index 0
        // carries second's id and image, and index 1 carries first's.
        ArrayList<CardJson> designs = designDAO.getAllDesigns();
        assertEquals(2, designs.size());
        assertEquals(second, designs.get(0).getReEdit_Id().intValue());
        assertEquals("file:///second.png", designs.get(0).getSampleImg());
        assertEquals(first, designs.get(1).getReEdit_Id().intValue());
        assertEquals(600f, designs.get(1).getHeight(), 0f);

        assertTrue(databaseHelper.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(first)));
        designDAO.updateDesign(design("file:///first-edited.png"), first);
        // deleteDesign returns the number of rows removed: 1 here, and 0 at the end when the same
        // id is deleted again.
        assertEquals(1, designDAO.deleteDesign(second));

        designs = designDAO.getAllDesigns();
        assertEquals(1, designs.size());
        assertEquals(first, designs.get(0).getReEdit_Id().intValue());
        // The update keeps first's id and replaces its stored JSON, so the edited image appears
        // under the same id.
        assertEquals("file:///first-edited.png", designs.get(0).getSampleImg());
        assertFalse(databaseHelper.isRowExists(BusinessCardContentProvider.DESIGN_CONTENT_URI, "id", Long.valueOf(second)));
        assertEquals(0, designDAO.deleteDesign(second));
    }
}
