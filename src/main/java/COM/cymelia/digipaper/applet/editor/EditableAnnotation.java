package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Annotation with extra methods for editing the annotation.
 */
interface EditableAnnotation {

    /**
     * Is the annotation modified since the last update?
     */
    boolean isModified();
    
    /**
     * Set the annotation as modified
     */
    void setModified();

    /**
     * Get the annotation table entry from which this annotation was created,
     * <code>null</code> if the object is not associated with an entry.
     */
    AnnotationTableEntry getEntry();

    /**
     * Save the annotation to an annotation table entry, creating a new entry
     * if the annotation is modified or has no entry.
     *
     * @param page integer representing the page of the annotation
     * @param table the table value for the entry
     *
     * @return The entry representing the annotation.
     */
    AnnotationTableEntry toTableEntry(int page, int table);

    /**
     * Does the point (x,y) lie within active region of the annotation?
     *
     * @param x x-coordinate of the point to test
     * @param y y-coordinate of the point to test
     */
    boolean inside(int x, int y);

    /**
     * Draw the an annotation as it should appear in edit mode,
     * may either be some approximation of where the annotation is
     * on the screen or details such as size and target (for a
     * hotspot).
     *
     * @param g Graphics context to use for drawing
     * @param c color to draw with
     * @param factor the current zoom factor
     */
    void editDraw(Graphics g, Color c, float factor);

    /**
     * Get the area which should be redrawn when "selecting" (moving or resizing)
     * the annotation.
     */
    Rectangle editArea();

    /**
     * Get a byte array representing the data portion of the annotation
     * seperated from the annotation table.
     */
    byte[] dataToByte();
}
