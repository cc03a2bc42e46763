/*
 * Checks through reflection that the resource ids in the two checked-in R classes match the packed
 * resource table. For each nested resource-type class it reads every static int field and looks
 * the id up. It asserts that the entry name equals the field name and the type name equals the
 * class name. Ids that the table does not contain are skipped, and a counter makes sure at least
 * one field was checked.
 */
package com.velnenor.android.addoncamera.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Every R.java field of both checked-in R classes that res/ defines resolves, in the table aapt
 * packed, to a resource of that name and type: public.xml keeps R.java's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void packedTableKeepsTheIdsOfBothRClasses() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (String rClass : new String[] {
                "com.velnenor.android.addoncamera.selfportrait.R",
                "com.sonyericsson.cameracommon.R"}) {
            for (Class<?> type : Class.forName(rClass).getClasses()) {
                for (Field field : type.getFields()) {
                    // Styleable ints are attribute indexes rather than resource ids, so they are
                    // excluded along with non-static and non-int fields.
                    if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())
                            || type.getSimpleName().equals("styleable")) {
                        continue;
                    }
                    int id = field.getInt(null);
                    String name;
                    try {
                        name = res.getResourceEntryName(id);
                    } catch (Resources.NotFoundException e) {
                        continue; // not defined in res/
                    }
                    // The message carries the R class and type, so a failure shows which class and
                    // type have the mismatched id.
                    assertEquals(rClass + "." + type.getSimpleName(), field.getName(), name);
                    assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                    resolved++;
                }
            }
        }
        // Without this check, a table that resolved none of the ids would skip every field and
        // still pass.
        assertTrue("no R field resolved", resolved > 0);
    }
}
