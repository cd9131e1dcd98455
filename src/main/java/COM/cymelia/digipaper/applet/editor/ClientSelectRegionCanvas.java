/*
 * Adds two editing modes to the page viewer, one for link rectangles and one for anchor points,
 * chosen through ToggleEdit; in the normal mode each mouse handler hands the event to the
 * superclass. The mouse handlers share state: mouseDown picks or creates the selected annotation
 * and records prevx and prevy, mouseMove picks a resize or move cursor and keeps it in cursor,
 * mouseDrag uses that cursor to reshape, move or stretch the selection through dragLink or
 * dragAnchor, and mouseUp moves keyboard focus to the command bar's text fields. addSelected and
 * deleteSelected commit changes through the page's EditMgr, and saveFile writes each loaded page's
 * annotation table header through a SaveToFile before commit.
 */
package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.Anchor;
import COM.cymelia.digipaper.applet.client.AnnotMgr;
import COM.cymelia.digipaper.applet.client.Client;
import COM.cymelia.digipaper.applet.client.ClientCanvas;
import COM.cymelia.digipaper.applet.xiff.SaveToFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * ClientSelectRegionCanvas provides most of the editing capability in LinkEditor.
 * This canvas extends the viewing capability of ClientCanvas, by adding
 * drawing for un-selected and selected anchors/links, and elastic band
 * capability for editing links.  Various cursors (resize, move) are used to
 * give user feedback as to what editing operation is available.
 *
 */

public class ClientSelectRegionCanvas extends ClientCanvas {

    /**
     * Mode names. ToggleEdit tests the new mode with == before anything else, so callers should
     * pass these constants; everywhere else the mode is compared with equals.
     */
    public static final String EM_NORMAL = "None";
    public static final String EM_LINK = "Hyperlinks";
    public static final String EM_ANCHOR = "Anchors";

    // border of region that will cause mouse cursor
    // to switch to resize cursor
    public static final int MARGIN = 3;

    /**
     * SELECT outlines the annotation being edited, and EXISTING draws every other link or anchor
     * in drawLink and drawAnchor.
     */
    static final Color SELECT = Color.red;
    static final Color EXISTING = Color.lightGray;
    static final Color BACKGROUND = Color.white;

    // selected annotation being edited
    public EditableAnnotation selected;

    // text of the selected annotation
    public String curText;

    public boolean textUpdated;

    // mode of operation
    private String editMode = EM_NORMAL;

    // previous mouse position
    int prevx, prevy;

    // position of mouse in terms of resizing cursor used
    int cursor;

    public ClientSelectRegionCanvas(Client a) {
        super(a);
        // default is normal mode
        editMode = EM_NORMAL;
    }

    /** toggle editing mode
     */
    public void ToggleEdit(String mode) {
        // Same String object as the current mode means nothing changes, so the selection and
        // hovered anchor survive.
        if (mode ==  editMode) return;
        if (mode.equals(EM_NORMAL)) {
            enableView();
        } else {
            disableView();
        }
        // The anchor found under the pointer in anchor mode is cleared so it is not carried into
        // another mode.
        if(editMode.equals(EM_ANCHOR)) {
            anchor = null;
        }
        editMode = mode;
        // The selection is dropped on every mode change because its type (region or anchor)
        // belongs to the old mode, and the link mode handlers cast it to EditableRegion.
        selected = null;
        repaint();
    }

    /**
     * Walks every page index; pages whose annotation buffer was never loaded are skipped, and each
     * other page first rebuilds its table with updateTable so the header written reflects the
     * edits. The countdown printed shows how many pages remain.
     */
    public void saveAnnots(SaveToFile s) throws IOException {
        System.out.println("Modifying copied file " + numOfPages);
        for (int i=0; i<numOfPages; i++) {
            System.out.print((numOfPages-i)+" ");
            if (AnnotBuffer[i] == null) { continue; }
            ((EditMgr)(AnnotBuffer[i])).updateTable();
            s.write(((EditMgr)(AnnotBuffer[i])).header);
        }
    }

    /**
     * An existing file must be both readable and writable or a message is shown and IOException
     * thrown; a path that does not exist yet passes. The SaveToFile pairs the target path with the
     * file currently being viewed.
     */
    public SaveToFile getSaveTarget(String f) throws IOException {
        File d = new File(f);
        if (d.exists() && (!d.canRead() || !d.canWrite()) ) {
            viewer.printMessage(f+"cannot be overwritten");
            throw new IOException(f+"cannot be overwritten");
        }
        return new SaveToFile(f ,viewer.curFile);
    }

    /**
     * Order matters: the hashtable is written first, then the annotation headers, and nothing is
     * final until commit.
     */
    public void saveFile(String f, Hashtable h) throws IOException {
        SaveToFile s = getSaveTarget(f);
        s.write(h);
        saveAnnots(s);
        s.commit();
    }

    public void saveFile(String f) throws IOException {
        SaveToFile s = getSaveTarget(f);
        saveAnnots(s);
        s.commit();
    }

    public void newPage() {
        // The current page's edits are folded into its table before the page changes, while
        // annotations still refers to this page.
        if(annotations != null) getMgr().updateTable();

        // override ClientCanvas.newPage()
        // disable editing
        Anchor keep = anchor;	// ToggleEdit drops it, updateImageInfo scrolls to it
        ((LinkEditor)viewer).commandBar.disableEdit();
        // The anchor is restored after disableEdit so the superclass page change can still use it.
        anchor = keep;

        super.newPage();
        // A selection from the old page would not belong to the new one, so it is cleared after
        // the page change.
        selected = null;
    }

    public boolean getAnnotations(int pn) {
	// Editing is turned on only when the page's annotation header is valid; otherwise the page
	// still loads and true is returned, but a message says it cannot be written.
	if(super.getAnnotations(pn)) {
	    if(renderThread.page_descriptor.annot_hdr.isValid) {
                // enable editing
                ((LinkEditor)viewer).commandBar.enableEdit();
            } else viewer.printMessage("Annotations for this page not writable");
	    return true;
	}
	return false;
    }

    /** create a new EditMgr as AnnotMgr,
     * so that the user can edit the annotations
     */
    protected AnnotMgr newMgr(AnnotationTableHeader h, int pn) {
        // Every annotation manager made for this canvas is an EditMgr, which is what getMgr and
        // saveAnnots cast to.
        return new EditMgr(h, pn);
    }

    private EditMgr getMgr() {
        return ((EditMgr) annotations);
    }

    public boolean mouseDown(Event e, int x, int y) {
        // With no image there is nothing to edit, and false lets the event go on.
        if(image == null) return false;
        if(editMode.equals(EM_NORMAL)) return super.mouseDown(e, x, y);
        // The click is turned into the coordinates the annotations use: the scroll offset dx, dy
        // is added, then the result goes through normalize.
        prevx = normalize(x+dx);
        prevy = normalize(y+dy);

        // check if a selected annotation is being resized or moved
        if(selected != null) {
            // A press inside or on a border of the current selection keeps it, leaving mouseDrag
            // to move or resize it with the cursor chosen by mouseMove.
            if(selected.inside(prevx, prevy)) return true;
            if(selected instanceof EditableRegion &&
                 (topBorder(prevx, prevy, ((EditableRegion) selected).area) ||
                  bottomBorder(prevx, prevy, ((EditableRegion) selected).area) ||
                  leftBorder(prevx, prevy, ((EditableRegion) selected).area) ||
                  rightBorder(prevx, prevy, ((EditableRegion) selected).area)) )
                 return true;
            // current selected de-activated
            EditableAnnotation tmp = selected;
            // Otherwise the old selection is deselected and its edit area repainted without the
            // SELECT outline.
            selected = null;
            repaint(tmp.editArea());
            viewer.setCursor(Frame.DEFAULT_CURSOR);
        }

        // since mouse is outside the current selected region
        // (previous drawn link or anchors)
        // look for new region, previous LinkRegion or start new one
        if(editMode.equals(EM_LINK)) {
            // current is the hyperlink mouseMove found under the pointer; with none, a fresh
            // EditableRegion starts at the click point with a null target, which the other methods
            // treat as not yet stored.
            if(current == null) {
                selected = new EditableRegion(prevx, prevy);
            } else {
                selected = (EditableRegion) current;
                curText = current.target;
                repaint(current.area);
                ((LinkEditor) viewer).commandBar.pEdit.updateSelected(selected);
            }
        } else if(editMode.equals(EM_ANCHOR)) {
            // Same choice for anchors: an unnamed EditableAnchor is created at the click on this
            // page, otherwise the hovered anchor is selected and its name shown.
            if(anchor == null) {
                selected = new EditableAnchor(null, curPageNo, prevx, prevy);
            } else {
                selected = (EditableAnchor) anchor;
                curText = anchor.name;
                ((LinkEditor) viewer).commandBar.pEdit.updateSelected(selected);
            }
            viewer.setCursor(Frame.MOVE_CURSOR);
            repaint(selected.editArea());
        }
        return true;
    }

    public boolean mouseMove(Event e, int x, int y) {
        // Without annotations there is nothing to hover over, so the event is not handled.
        if(image == null || annotations == null) return false;
        if(editMode.equals(EM_NORMAL)) return super.mouseMove(e, x, y);
            int ex = normalize(x+dx);
            int ey = normalize(y+dy);

            // No longer inside the current region, erase it
            if(current != null && ! current.area.inside(ex, ey)) {
                current = null;
                viewer.printMessage("");
            }

            if(current == null) {
                current = annotations.insideHL(ex, ey);
                if(current != null) {
                    viewer.printMessage(current.target);
                }
            }
            // In anchor mode the hovered anchor is kept while the pointer stays inside it;
            // otherwise the manager is asked again, and the status line shows the anchor's name or
            // the raw coordinates.
            if(editMode.equals(EM_ANCHOR)) {
                if(anchor != null && ((EditableAnchor) anchor).inside(ex, ey)) return true;
                anchor = getMgr().insideAnchor(ex, ey);
                if(anchor == null) {
                    viewer.printMessage("x:"+ex+" y:"+ey);
                } else {
                    viewer.printMessage(anchor.name);
                }
            }
            if(selected == null) return true;
            if(selected instanceof EditableRegion) {
                // A region with a null target is still being drawn, so it gets the default cursor
                // and dragLink stretches it from its start corner instead of resizing.
                if(((EditableRegion) selected).target == null) {
                    viewer.setCursor(Frame.DEFAULT_CURSOR);
                    cursor = Frame.DEFAULT_CURSOR;
                } else if (topBorder(ex, ey, ((EditableRegion) selected).area)) {
                    if (leftBorder(ex, ey, ((EditableRegion) selected).area)) {
                        viewer.setCursor(Frame.NW_RESIZE_CURSOR);
                        cursor = Frame.NW_RESIZE_CURSOR;
                    } else if (rightBorder(ex, ey, ((EditableRegion) selected).area)) {
                        viewer.setCursor(Frame.NE_RESIZE_CURSOR);
                        cursor = Frame.NE_RESIZE_CURSOR;
                    } else {
                        viewer.setCursor(Frame.N_RESIZE_CURSOR);
                        cursor = Frame.N_RESIZE_CURSOR;
                    }
                } else if (bottomBorder(ex, ey, ((EditableRegion) selected).area)) {
                    if(leftBorder(ex, ey, ((EditableRegion) selected).area)) {
                        viewer.setCursor(Frame.SW_RESIZE_CURSOR);
                        cursor = Frame.SW_RESIZE_CURSOR;
                    } else if(rightBorder(ex, ey, ((EditableRegion) selected).area)) {
                        viewer.setCursor(Frame.SE_RESIZE_CURSOR);
                        cursor = Frame.SE_RESIZE_CURSOR;
                    } else {
                        viewer.setCursor(Frame.S_RESIZE_CURSOR);
                        cursor = Frame.S_RESIZE_CURSOR;
                    }
                } else if (leftBorder(ex, ey, ((EditableRegion) selected).area)) {
                    viewer.setCursor(Frame.W_RESIZE_CURSOR);
                    cursor = Frame.W_RESIZE_CURSOR;
                } else if (rightBorder(ex, ey, ((EditableRegion) selected).area)) {
                    viewer.setCursor(Frame.E_RESIZE_CURSOR);
                    cursor = Frame.E_RESIZE_CURSOR;
                } else if (selected.inside(ex, ey)) {
                    viewer.setCursor(Frame.MOVE_CURSOR);
                    cursor = Frame.MOVE_CURSOR;
                } else {
                    viewer.setCursor(Frame.DEFAULT_CURSOR);
                    cursor = Frame.DEFAULT_CURSOR;
                }
            } else if (selected.inside(ex, ey)) {
                viewer.setCursor(Frame.MOVE_CURSOR);
                cursor = Frame.MOVE_CURSOR;
            } else {
                viewer.setCursor(Frame.DEFAULT_CURSOR);
                cursor = Frame.DEFAULT_CURSOR;
            }
            return true;
    }

    public boolean mouseDrag(Event e, int x, int y) {
        if(image == null) return false;
        if(editMode.equals(EM_NORMAL)) return super.mouseDrag(e, x, y);
        // A drag with nothing selected, for example after a press that deselected in normal
        // handling, is not handled.
        if(selected == null) return false;
        int ex = normalize(x+dx);
        int ey = normalize(y+dy);
        if(editMode.equals(EM_LINK)) {
            return dragLink(ex, ey);
        } else if(editMode.equals(EM_ANCHOR)) {
            return dragAnchor(ex, ey);
        } else return false;
    }

    public boolean dragLink(int ex, int ey) {
        /**protect rectangle drawn from going out of picture
        */
        EditableRegion r = ((EditableRegion) selected);
        int rx = r.area.x;
        int ry = r.area.y;
        // The pointer is clamped to the image, 0 to iWidth-1 and 0 to iHeight-1, so the rectangle
        // cannot leave the picture.
        if( ex >= (iWidth) ) ex = iWidth -1;
        else if( ex < 0) ex = 0;
        if(ey >= (iHeight) ) ey = iHeight -1;
        else if( ey < 0) ey= 0;
        Rectangle oldarea;
        Rectangle newarea = new Rectangle();
        if(r.target != null) {
             newarea.reshape(r.area.x, r.area.y, r.area.width,
                                        r.area.height);
            switch (cursor) {
                case Frame.NW_RESIZE_CURSOR :
                case Frame.W_RESIZE_CURSOR:
                case Frame.SW_RESIZE_CURSOR:
                    // Moving the left edge keeps the right edge fixed. Example: x=10, width 20,
                    // drag to ex=5 gives x=5, width 25; drag to ex=35 makes 20+10-35 negative, so
                    // x becomes 29 and width 1, stopping one pixel short of the right edge at 30.
                    if(newarea.width+rx-ex > 0) {
                        newarea.width += rx-ex;
                        newarea.x = ex;
                    } else {
                        newarea.x = newarea.width + rx-1;
                        newarea.width = 1;
                    } break;
                case Frame.NE_RESIZE_CURSOR :
                case Frame.E_RESIZE_CURSOR:
                case Frame.SE_RESIZE_CURSOR:
                    // Moving the right edge only changes width, with a minimum of 1 when dragged
                    // past the left edge.
                    if(ex - rx > 0) newarea.width = ex - rx;
                    else newarea.width = 1;
                    break;
            }
            switch (cursor) {
                case Frame.S_RESIZE_CURSOR:
                case Frame.SW_RESIZE_CURSOR:
                case Frame.SE_RESIZE_CURSOR:
                    if(ey - ry > 0) newarea.height = ey - ry;
                    else newarea.height = 1; break;
                case Frame.NW_RESIZE_CURSOR :
                case Frame.NE_RESIZE_CURSOR :
                case Frame.N_RESIZE_CURSOR:
                    // The top edge works like the left edge: the bottom stays fixed and the height
                    // never drops below 1.
                    if( newarea.height + ry-ey > 0) {
                        newarea.height +=  ry-ey;
                        newarea.y = ey;
                    } else {
                        newarea.y = newarea.height + ry-1;
                        newarea.height = 1;
                    } break;
            }
            // update reference coordinates
            switch (cursor) {
                case Frame.NW_RESIZE_CURSOR :
                case Frame.NE_RESIZE_CURSOR :
                case Frame.SW_RESIZE_CURSOR:
                case Frame.SE_RESIZE_CURSOR:
                    prevx = ex;
                    prevy = ey;
                    break;
                case Frame.N_RESIZE_CURSOR:
                case Frame.S_RESIZE_CURSOR:
                    prevy = ey;
                    break;
                case Frame.W_RESIZE_CURSOR:
                case Frame.E_RESIZE_CURSOR:
                    prevx = ex;
                    break;
                // A move uses the offset since the last accepted point, and each axis whose move
                // would carry the rectangle outside the image gets a zero offset. The local dx and
                // dy hide the scroll offset fields inside this case.
                case Frame.MOVE_CURSOR:
                    int dx = ex - prevx;
                    int dy = ey - prevy;
                    if(newarea.x+newarea.width + dx > iWidth || newarea.x + dx < 0) dx = 0;
                    if(newarea.y+newarea.height + dy > iHeight || newarea.y + dy < 0) dy = 0;
                    newarea.translate(dx, dy);
                    break;
            }
        } else {
            // A new region stretches from its fixed start corner; a coordinate that would put the
            // new corner inside an existing hyperlink falls back to its previous value. Width or
            // height may be negative when dragging up or left, which is why makeDrawable is
            // applied before collision tests and drawing.
            if(getMgr().insideHL( rx, ey) != null) ey = prevy;
            if(getMgr().insideHL( ex, ry) != null) ex = prevx;
            newarea.reshape(rx, ry, ex-rx, ey-ry);
        }
        oldarea = r.area;
        r.area = null;   // take off the link for collision detection
        // On a collision the old area goes back and false is returned, so the selection stays at
        // its last valid shape and prevx, prevy are not advanced.
        if(! getMgr().intersects(makeDrawable(newarea))) {
            prevx = ex;
            prevy = ey;
            repaint(makeDrawable(oldarea));
            r.area = newarea;
            selected.setModified();
            ((LinkEditor) viewer).commandBar.setModified();
            repaint(makeDrawable(newarea));
        } else {
            r.area = oldarea;
            return false;
        }
        return true;
    }

    /**
     * Each border test accepts a band MARGIN wide around the edge, strict on the inner bound. With
     * r.x=10 the left band is ex 8 to 12, over ey from r.y-2 to r.y+height+3.
     */
    public static boolean leftBorder(int ex, int ey, Rectangle r) {
        if(ey > (r.y - MARGIN) && ey <= (r.y + r.height + MARGIN)) {
            if(ex < (r.x + MARGIN) && ex > (r.x - MARGIN)) return true;
        }
        return false;
    }

    public static boolean rightBorder(int ex, int ey, Rectangle r) {
        if(ey > (r.y - MARGIN) && ey <= (r.y + r.height + MARGIN)) {
            if(ex <= (r.x + r.width + MARGIN)
                  && ex >= (r.x + r.width - MARGIN)) return true;
        }
        return false;
    }

    public static boolean topBorder(int ex, int ey, Rectangle r) {
        if(ex > (r.x - MARGIN) && ex <= (r.x + r.width + MARGIN)) {
            if(ey < (r.y + MARGIN) && ey > (r.y - MARGIN)) return true;
        }
        return false;
    }

    /**
     * The bottom band is centred on the last row r.y+height-1. With y=10, height 20 it is ey 27 to
     * 31.
     */
    public static boolean bottomBorder(int ex, int ey, Rectangle r) {
        if(ex > (r.x - MARGIN) && ex <= (r.x + r.width + MARGIN)) {
            if (ey < (r.y + r.height + MARGIN - 1)
                        && ey > (r.y + r.height - MARGIN - 1)) return true;
        }
        return false;
    }

    /**
     * An anchor moves by the pointer offset since prevx, prevy; each axis that would leave the
     * image keeps its old value, and a move onto a spot where anchorExists is true is refused.
     */
    public boolean dragAnchor(int x, int y) {
        EditableAnchor e = (EditableAnchor) selected;
        int ex = e.x + x - prevx;
        int ey = e.y + y - prevy;

        // Anchor reference must remain within picture
        if(ex >= iWidth || ex < 0) ex = e.x;
        if(ey >= iHeight || ey < 0) ey = e.y;
        if(! getMgr().anchorExists(ex, ey)) {
            selected = null;
            repaint(e.editArea());
            e.setModified();
            e.x = ex;
            e.y = ey;
            selected = e;
            repaint(selected.editArea());
            // prevx and prevy advance only on a successful move, so after a refused move the
            // offset is still measured from the last accepted point.
            prevx = x;
            prevy = y;
        } else return false;
        return true;
    }

    public boolean mouseUp(Event e, int x, int y) {
        if(image == null) return false;
        if(editMode.equals(EM_NORMAL)) return super.mouseUp(e, x, y);
        if(editMode.equals(EM_LINK)) {
            // The region is stored in its drawable form, then focus moves to the target URL field
            // with the text selected so the link target can be typed at once.
            if( selected != null ) {
                ((EditableRegion) selected).area = makeDrawable(
                        ((EditableRegion) selected).area);
                ((LinkEditor) viewer).commandBar.pEdit.targetURL.requestFocus();
                ((LinkEditor) viewer).commandBar.pEdit.targetURL.selectAll();
            }
            // else selected not changed
        }
        // In anchor mode the anchor name field gets focus and its text selected for the same
        // reason.
        if(editMode.equals(EM_ANCHOR)) {
            ((LinkEditor) viewer).commandBar.pEdit.tfAnchorName.requestFocus();
            ((LinkEditor) viewer).commandBar.pEdit.tfAnchorName.selectAll();
        }
        return true;
    }

    public boolean regionAvailable() {
        // Casts the selection to EditableRegion, so it is meant for link mode only; a region with
        // an empty area does not count.
        if(selected != null && ! (((EditableRegion) selected).area).isEmpty() ) return true;
        return false;
    }

    /** store the selected anchor under the given name
     */
    public boolean addSelected(String name) {
        // An anchor needs a selected point and a name that GetAnchor does not already know.
        if(selected == null) {
            viewer.printMessage("Please select a point first.");
            return false;
        }
        Anchor a = GetAnchor(name);
        if( a != null) {
            viewer.printMessage("Name already in use.<"+name+", "+a.page+
                    ", ("+a.x+","+a.y+")>");
            return false;
        }
        ((LinkEditor) viewer).commandBar.setModified();
        EditableAnchor anc = (EditableAnchor) selected;
            // A named anchor is being renamed, so only its old key leaves the anchors table; an
            // unnamed one is new and is added to the page's manager. Either way it is then stored
            // under the new name.
            if(anc.name != null) anchors.remove(anc.name);
        else getMgr().add(anc);
        anc.name = name;
        anc.setModified();
        anchors.put(name, anc);
        return true;
    }

    /** store the selected link region with the given target and display settings
     */
    public boolean addSelected(String name, int dm, boolean hl,
                 Color nc, Color hc) {
        if(! regionAvailable()) return false;
        ((LinkEditor) viewer).commandBar.setModified();
        EditableRegion r = (EditableRegion) selected;
        // A region with a null target has never been stored, so a full EditableRegion is built
        // from its area and settings, added to the manager and made the selection; a stored one is
        // updated in place and marked modified.
        if(r.target == null) {
            r = new EditableRegion(r.area, name, dm, hl, nc, hc);
            getMgr().add(r);
            selected = r;
        } else {
            r.target = name;
            r.displayMode = dm;
            r.highlight = hl;
            r.normColor = nc;
            r.hlColor = hc;
            r.setModified();
        }
        return true;
    }

    public boolean deleteSelected() {
        if(selected == null) return false;
        if(selected instanceof EditableRegion) {
            EditableRegion l = (EditableRegion) selected;
            // Regions not yet stored and anchors missing from the anchors table cannot be deleted,
            // and false is returned. curText keeps the removed target or name.
            if(l.target == null) return false;
            ((LinkEditor) viewer).commandBar.setModified();
            getMgr().remove(l);
            curText = l.target;
            selected = null;
            repaint(l.area);
        } else if(selected instanceof EditableAnchor) {
            EditableAnchor a = (EditableAnchor) selected;
            if(anchors.get(a.name) == null) return false;
            ((LinkEditor) viewer).commandBar.setModified();
            getMgr().remove(a);
            anchors.remove(a.name);
            curText = a.name;
            selected = null;
            int rad = EditableAnchor.DIAMETER;
            // The repaint rectangle is centred on the anchor point and DIAMETER wide; for a point
            // (50, 40) and diameter d it starts at 50-d/2, 40-d/2.
            repaint(new Rectangle(a.x-rad/2, a.y-rad/2, rad, rad));
        } else return false;
        return true;
    }

    /* All drawing code is in update(), paint calls update().
     * It translates the graphics and lets drawImage, drawLink, drawAnchor do their job
     */
    public void paint(Graphics g) {
        update(g);
    }

    public void update(Graphics g) {
        // Translating by the scroll offset first lets the image and every overlay draw in
        // unscrolled coordinates; the page image is drawn before the overlay for the current mode.
        g.translate(-dx, -dy);
        drawImage(g);
        if(image != null) {
            if(editMode.equals(EM_NORMAL)) {
                drawNormal(g);
            } else if(editMode.equals(EM_LINK)) drawLink(g);
                  else if(editMode.equals(EM_ANCHOR)) drawAnchor(g);
        }
    }

    public void drawLink(Graphics g) {
        if(annotations != null) getMgr().drawLinks(g, EXISTING, factor);
        // Existing links are drawn in EXISTING first so the selection's SELECT outline lies on
        // top; the -1 on the scaled width and height keeps the outline inside the scaled area.
        if( selected != null && ((EditableRegion)selected).area != null) {
            g.setColor(SELECT);
            Rectangle b = makeDrawable(((EditableRegion)selected).area);
            g.drawRect(scale(b.x), scale(b.y), scale(b.width)-1, scale(b.height)-1);
        }
    }

    public void drawAnchor(Graphics g) {
        // Anchors follow the same order: every stored anchor in EXISTING, then the selected one,
        // whether stored or still unnamed, drawn in SELECT.
        if(annotations != null) getMgr().drawAnchors(g, EXISTING, factor);
        if( selected != null) {
            selected.editDraw(g, SELECT, factor);
        }
    }
}
