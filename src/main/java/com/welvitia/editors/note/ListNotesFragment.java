/*
 * Shows the notes and folders of one EPUB as a single flat list that can be reordered by drag and
 * drop, and lets the user delete or share notes. onActivityCreated looks up the EPUB, opens its
 * NotesTable, registers with the NotesController and wires the buttons; forceRefreshNoteList then
 * reads the database into allNotes and builds displayedNotes, which backs a NotesAdapter. A
 * folder's children appear only while the folder is in openedFolders. Drops go through
 * updateNotePosition and deletions through a confirm popup and deleteNote; both rewrite stored
 * positions and rebuild the list. The modify and share modes are flags that the adapter reads when
 * binding rows, and the two setters keep at most one of them on.
 */
package com.welvitia.editors.note;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBSavedContext;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.NotesTable;
import com.welvitia.dslv.DragSortListView;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.utils.IntentChooser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list fragment showing the notes and folders of an EPUB, with drag and drop
 * reordering, deletion and sharing.
 */
public class ListNotesFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent extra key under which onListItemClick passes the tapped note's content to
     * NoteEditorActivity.
     */
    public static String EXTRA_MESSAGE = "com.welvitia.editors.notes.EXTRA_MESSAGE";

    private NotesAdapter adapter;

    private DragSortListView dragSortListView;

    
    private NotesTable database;
    /**
     * Rows currently shown and the backing list of the adapter; hidden folder children are left
     * out, so a row index can differ from the note's stored position.
     */
    private List<Note> displayedNotes;
    /**
     * Every note and folder read from the database, with each folder followed directly by its
     * children; updateNotePosition indexes this list by stored position.
     */
    private List<Note> allNotes;
    /**
     * Folders whose children are shown. Notes compare by id, so membership survives the list being
     * rebuilt with new Note objects.
     */
    private Set<Note> openedFolders;
    /**
     * Notes whose share check box is ticked; emptied on every call to setIsSharingList.
     */
    private Set<Note> sharedNotes = new HashSet<Note>();

    private NotesController notesController;

    /**
     * Read by the adapter on every bind: modify mode shows delete buttons and share mode shows
     * check boxes on note rows.
     */
    private boolean isModifyingList = false;
    private boolean isSharingList = false;

    private Button modify;
    private Button cancel;
    private Button shareConfirm;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.fragment_notes_tabs_notes, paramViewGroup, false);
    }

    @Override
    public void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {
        Toast.makeText(getActivity().getApplicationContext(), "Note pushed", Toast.LENGTH_LONG).show();
        // Only the note's text goes to the editor, not its id.
        Note note = this.adapter.getItem(paramInt);
        Intent intent = new Intent(getActivity().getApplicationContext(), NoteEditorActivity.class);
        String text = note.content;
        intent.putExtra(ListNotesFragment.EXTRA_MESSAGE, text);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must supply a DragSortListView as the fragment's list, or this cast fails.
        this.dragSortListView = (DragSortListView) getListView();
        this.dragSortListView.setDropListener(onDrop);
        this.dragSortListView.setRemoveListener(onRemove);
        this.dragSortListView.setDragListener(onDrag);
        this.dragSortListView.setOnItemLongClickListener(this);

        // The fragment must be created with an "epub_uid" argument; it selects which EPUB's notes
        // are loaded.
        String epubUid = this.getArguments().getString("epub_uid");
        EPUBTable epubTable = new EPUBTable(getActivity());
        epubTable.open();
        EPUBInfo epubInfo = epubTable.getById(epubUid);
        epubTable.close();
       
        this.database = new NotesTable(getActivity(), epubInfo);
        // Registers this fragment with the shared controller so the edit side can reach it.
        this.notesController = NotesController.getInstance();
        this.notesController.setListNotesController(this);
        
        // These buttons are looked up in the activity's layout, not in the fragment's view, so the
        // hosting activity must contain them.
        getActivity().findViewById(R.id.new_note).setOnClickListener(this);

        this.modify = (Button) getActivity().findViewById(R.id.modify_notes);
        this.modify.setOnClickListener(this);
        this.shareConfirm = (Button) getActivity().findViewById(R.id.share_notes);
        this.shareConfirm.setOnClickListener(this);
        this.cancel = (Button) getActivity().findViewById(R.id.notes_cancel);
        this.cancel.setOnClickListener(this);

        // Every folder starts closed each time the activity is created.
        this.openedFolders = new HashSet<Note>();

        forceRefreshNoteList();
    }
   
    /**
     * A drop whose delta falls in this band is treated as a drop onto the target row, which can
     * put the note into a folder; outside it the note is placed next to the row.
     */
    private static final Double INTERVAL_INF = .39;
    private static final Double INTERVAL_SUP = .61;

    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {

        public void drag(int from, int to) {
            // Starting a drag leaves edit mode.
            notesController.getEditNotesController().disableEditMode(false);
        }

    };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        public void drop(int from, int to, float delta) {
            try {
                // If reordering throws, the list is reloaded from the database so the screen
                // matches what was stored.
                updateNotePosition(from, to, delta);
            } catch (Exception e) {
                e.printStackTrace();
                forceRefreshNoteList();
            }
        }

    };
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

        public void remove(int which) {
            try {
               // A swipe removal does not delete anything; it only shows or hides that row's
               // delete button.
               toggleDeleteNoteButton(which);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    

    /**
     * Starting from an empty displayedNotes makes refreshNoteList rebuild every row; a new adapter
     * is set only while the fragment is attached, though the database is read either way.
     */
    public void forceRefreshNoteList() {
        displayedNotes = new ArrayList<Note>();

        refreshNoteList(false);

        if (getActivity() != null) {
            adapter = new NotesAdapter(getActivity().getApplicationContext(), displayedNotes);
            setListAdapter(adapter);
        }
    }

    /**
     * Reloads allNotes and merges it into displayedNotes. Rows already shown are updated in place
     * by id, new visible ones are inserted, and rows that are gone or now hidden are removed. Pass
     * true when the current adapter already wraps displayedNotes and only needs notifying.
     */
    private void refreshNoteList(boolean paramBoolean) {
        this.allNotes = new ArrayList<Note>();
        this.database.open();
        // Only top-level entries come back here; each folder's children are fetched separately, so
        // in allNotes they follow their folder.
        List<NotesModel> notesFromDatabase = this.database.getTopLevelNotes();
        if (notesFromDatabase != null) {
            for (NotesModel dbNote : notesFromDatabase) {

                // A top-level plain note has no folder, so its group stays null.
                if (!dbNote.isGroup()) {
                    Note note = new NoteChild(dbNote);
                    allNotes.add(note);
                    continue; 
                }
                NoteGroup group = new NoteGroup(dbNote);
                allNotes.add(group);
                List<NotesModel> children = database.getByParentId(dbNote.getId());
                if (children != null){
                    for(NotesModel child : children){
                        NoteChild noteChild = new NoteChild(child);
                        // The link to the folder must be set before visibility is checked, because
                        // NoteChild.isDisplayed reads it.
                        noteChild.group = group;
                        group.addChild(noteChild);
                        allNotes.add(noteChild);
                    }
                }
            }
        }
        this.database.close();
        
        // Counts hidden children seen so far, so a stored position can be turned into a row index.
        // Example: a closed folder at position 0 with children at 1 and 2 puts a note stored at 3
        // into row 3 - 2 = 1.
        int childCounter = 0;
        for(Note note : this.allNotes){
            
            boolean isAlreadyInDisplayedNotes = false;
            for (Note oldNote : this.displayedNotes) {
                if (note.id == oldNote.id) {
                    oldNote.setNote(note.model);
                    isAlreadyInDisplayedNotes = true;
                }
            }
            if (!isAlreadyInDisplayedNotes) {
                if(!note.isDisplayed()){
                    childCounter++;
                }else{
                    try {
                        this.displayedNotes.add((note.position-childCounter), note);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // When the computed index is past the end of the list, for example after
                        // gaps in stored positions, the note is appended instead.
                        this.displayedNotes.add(note);
                    }
                }
            }
        }
        // suppression des notes supprimées ou qui ne sont plus affichées
        for (int i = this.displayedNotes.size() - 1; i >= 0; i--) {
            // Walking from the end lets remove(i) run without shifting entries that are still to
            // be checked.
            Note displayedNote = this.displayedNotes.get(i);
            boolean isDeleted = true;
            for (Note note : this.allNotes) {
                if (note.id == displayedNote.id && displayedNote.isDisplayed()) {
                    isDeleted = false;
                }
            }
            if (isDeleted) {
                this.displayedNotes.remove(i);
            }

        }

        Log.d("NotesActivityNotesFragment", "new displayed note size: " + this.displayedNotes.size());
        // forceRefreshNoteList passes false because it installs a fresh adapter; createNote and
        // createFolder pass true to redraw the existing one.
        if (paramBoolean) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
        case R.id.new_note:
            createNote();
            break;
        // Toggles modify mode; sharing is switched off first, and the rows are rebuilt so delete
        // buttons show or hide.
        case R.id.modify_notes:
            setIsSharingList(false);
            setIsModifyingList(!isModifyingList);
            forceRefreshNoteList();
            break;

        case R.id.share_notes:
            // The first press enters share mode and breaks here. A press while already sharing
            // falls through into the notes_cancel case, which sends the checked notes.
            if(!this.isSharingList){
                setIsSharingList(true);
                forceRefreshNoteList();
                break;
            }
        case R.id.notes_cancel:
            // Only the share button builds a message; cancel just leaves both modes.
            if(paramView.getId() == R.id.share_notes)
            {
                String message = "";
                // The checked notes are kept in sharedNotes, so rows that are off screen count too.
                for(int i = 0; i < this.adapter.getCount(); i++)
                {
                    Note note = this.adapter.getItem(i);
                    if(this.sharedNotes.contains(note)){
                        
                        // Each shared note becomes one line "name : content", with a null part
                        // written as empty text.
                        message += (note.name != null? note.name : "")  + " : " + (note.content != null? note.content : "") + "\n";
                        
                    }
                }
                // When nothing was ticked, no share chooser opens.
                if(!message.isEmpty())
                    IntentChooser.share(getActivity(), message, getString(R.string.note_share_intent_title));
            }
            
            // The share and cancel paths both end with both modes off.
            setIsModifyingList(false);
            setIsSharingList(false);

            forceRefreshNoteList();
            break;
        }
    }

    /**
     * Picks the note to edit: the last consulted note id from the saved context, or, if that is
     * missing, not found or fails to read, the last note returned by getAll. With no notes at all,
     * a new note is created and edited.
     */
    public void enableListMode() {
        NotesModel note = null;
        try {
            this.database.open();
            Integer noteId = (Integer) notesController.getActivity().getSavedContext(EPUBSavedContext.EPUBContextKeys.last_note_consulted);

            if (noteId == null) {
                // Thrown only to jump to the fallback in the catch block; a failed cast of the
                // saved value lands there too.
                throw new Exception();
            }
            note = this.database.getById(noteId);
            if (note == null) {
                throw new Exception();
            }
        } catch (Exception e) {

            List<NotesModel> notes = this.database.getAll();
            if (notes != null && notes.size() > 0) {
                note = notes.get(notes.size() - 1);
            }

        } finally {
            // Runs after the fallback query as well, so the table is closed on every path.
            this.database.close();
        }

        if (note != null) {
            // si la note a modifié existe le mode edition se lance,
            this.notesController.getEditNotesController().enableEditMode(note);
        } else {
            // sinon, on créé une nouvelle note
            createNote();
        }
    }

    /**
     * Inserts an empty plain note, redraws the current adapter, scrolls to the last row and starts
     * editing that row. The null view passed to onItemLongClick keeps it from toggling a folder.
     */
    private void createNote() {
        this.database.open();
        NotesModel note = new NotesModel();
        note.setGroup(false);
        this.database.insert(note);

        this.database.close();
        refreshNoteList(true);
        this.dragSortListView.setSelection(this.displayedNotes.size() - 1);
        this.onItemLongClick(null, null, this.getListView().getCount() - 1, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Any long-pressed row enters edit mode. A folder also opens or closes, but only when a
        // real row view is passed. Returning false leaves the long click unconsumed.
        Note note = this.adapter.getItem(position);
        
        this.notesController.getEditNotesController().enableEditMode(note.model);
        if (note.isGroup() && view != null) {
            this.toggleFolderOpen(note);
        }
        return false;
    }

    private void toggleFolderOpen(Note paramNote) {
        // Folders match by id, so a rebuilt Note for the same folder toggles the same entry.
        if (this.openedFolders.contains(paramNote)) {
            this.openedFolders.remove(paramNote);
        } else {
            this.openedFolders.add(paramNote);
        }
    }

    public void disableListMode() {
        // Leaving list mode clears both modes and redraws the rows.
        setIsModifyingList(false);
        setIsSharingList(false);

        forceRefreshNoteList();
    }

    public void disabledEditMode() {
        // Rows are rebuilt after editing ends so changed titles and contents show.
        forceRefreshNoteList();
    }
    // Modification database
    // *****************************************************************************************

    public void updateNote(NotesModel noteModel) {
        // Writes the model to the database only; the list is not redrawn here.
        database.open();
        database.update(noteModel);
        database.close();
    }
    
    /**
     * Moves the dragged note from row from to row to and rewrites stored positions. First the
     * target note or folder and the note's new folder membership are chosen from delta and the
     * neighbouring rows. Then every note between the old and new stored positions is shifted by
     * one.
     */
    private void updateNotePosition(int from, int to, float delta) {
        
        Log.d("ON DROPPPPPPPPPPPPPPPPPPP", "from [" + from + "] to [" + to +"]");
        if (from == to) {
            return;
        }
        Log.d("NotesActivityNotesFragment", "delta on drop is " + delta);

        // Index of the last row, used to spot a drop at the bottom of the list.
        int listCount = this.adapter.getCount() - 1;
        this.database.open();
        try {

        Note fromNote = this.adapter.getItem(from);
        // The dragged row must be a note; folder rows show no drag handle.
        NoteChild dbFrom = (NoteChild) fromNote;
        
        Note toNote = this.adapter.getItem(to);
        // A mid-row drop on a note directly below a folder is treated as a drop on that folder.
        // Example: folder at row 2, note at row 3, drop on row 3 with delta 0.5 targets the
        // folder.
        if ((delta >= INTERVAL_INF && delta <= INTERVAL_SUP) && !toNote.isGroup() && to > 0) {
            Note possibleUpperGroup = this.adapter.getItem(to-1);
            if (possibleUpperGroup.isGroup()) {
                toNote = possibleUpperGroup;
            }
        }
        // la position finale est celle de toNote plutôt que l'index "to"
        boolean isRealPositionDefinedByTo = false;

        if (!toNote.isGroup()) {
            // Dropping on a note makes the dragged note join that note's folder, or leave any
            // folder, and take its position.
            swapNotes(dbFrom, (NoteChild) toNote);
            isRealPositionDefinedByTo = true;
        } else {
            Note note = null;
            // The row just after the folder, or null when the folder is the last row.
            try {
                note = this.adapter.getItem(to + 1);
            } catch (IndexOutOfBoundsException e) {
            }
            if (delta > INTERVAL_INF && delta < INTERVAL_SUP) {
                // A mid-row drop puts the note into the folder. The folder is opened so the note
                // stays visible, since after addNoteToFolder dbFrom.group is the folder.
                addNoteToFolder(dbFrom, toNote);
                // si le dossier n'est pas ouvert on l'ouvre
                if (!this.openedFolders.contains(toNote)) {
                    this.openedFolders.add(dbFrom.group);
                }
                // When moving up, the note takes the position of the row after the folder, so it
                // lands just inside it. That row exists because the dragged row lies below the
                // folder.
                if (from > to) {
                    toNote = note;
                }
                isRealPositionDefinedByTo = true;
            } else if (from >= to || !(delta < INTERVAL_INF) || note == null) {
                removeNoteFromFolder(dbFrom);

                Log.d("NotesActivityNotesFragment", "to at pos [" + to + "] of [" + listCount + "]");
                if (to == listCount) {
                    to = this.database.nextPosition() - 1;
                }else if (to == 0){
                    to = 0;
                } else {
                    isRealPositionDefinedByTo = true;
                }
            } else {
                // Moving down with a low delta: the note follows the row after the folder. If that
                // row is a note, the note adopts its folder membership; if it is a folder, the
                // note leaves any folder and takes that folder's position.
                if (!note.isGroup()) {
                    swapNotes(dbFrom, (NoteChild) note);
                } else {
                    removeNoteFromFolder(dbFrom);
                    toNote = note;
                }
                isRealPositionDefinedByTo = true;
            }
        }

        Log.d("BEFORE REAL POSITIONS --","from [" + from + "] to [" + to +"]");
        // Stored positions double as indexes into allNotes, which holds folders and their children
        // in stored order. Example: moving from 2 to 5 lowers positions 3, 4 and 5 by one and
        // gives the dragged note 5. Moving from 5 to 2 raises positions 2, 3 and 4 by one.
        int realFrom = fromNote.position;
        int realTo = isRealPositionDefinedByTo ? toNote.position : to;
        Log.d("AFTER REAL POSITIONS --","from [" + realFrom + "] to [" + realTo +"]");
        /*
         * décale les positions
         */
        if (realFrom < realTo) {
            for (int i = realFrom + 1; i <= realTo; i++) {
                NotesModel note = this.allNotes.get(i).model;
                note.setPosition(note.getPosition() - 1);
                this.database.update(note);
            }
        } else {
            for (int i = realTo; i < realFrom; i++) {
                NotesModel note = this.allNotes.get(i).model;
                note.setPosition(note.getPosition() + 1);
                this.database.update(note);
            }
        }

        dbFrom.model.setPosition(realTo);
        // Both models are written here because the folder helpers change parent ids only in
        // memory.
        this.database.update(fromNote.model);
        this.database.update(toNote.model);

        } finally {
            // The table is closed even when reordering throws; only after closing is the list
            // rebuilt.
            this.database.close();
        }
        forceRefreshNoteList();
    }
    /**
     * Changes no positions; it gives the dragged note the same folder as the target note, or none,
     * and opens that folder so the note stays visible.
     */
    private void swapNotes(NoteChild from, NoteChild to) {
        Log.d("NotesActivityNotesFragment", "SWAPING WITH A NOTE");

        if (to.group == null) {
            removeNoteFromFolder(from);
        }

        else {
            addNoteToFolder(from, to.group);
            if (!this.openedFolders.contains(from.group)) {
                this.openedFolders.add(from.group);
            }
        }
    }

    /**
     * Moves the note from its old folder's child list into the given folder and sets its parent id
     * in the model; nothing is written to the database here.
     */
    private void addNoteToFolder(NoteChild paramNoteChild, Note group) {
        if(paramNoteChild.group != null){
            paramNoteChild.group.getChildren().remove(paramNoteChild);
        }
        paramNoteChild.group = group;
        paramNoteChild.model.setParentId(group.model.getId());
        group.addChild(paramNoteChild);
    }

    /**
     * Takes the note out of its folder in memory; 0 is the parent id this class writes for a note
     * outside any folder.
     */
    private void removeNoteFromFolder(NoteChild paramNoteChild) {
        if(paramNoteChild.group != null){
            paramNoteChild.group.getChildren().remove(paramNoteChild);
        }
        paramNoteChild.group = null;
        paramNoteChild.model.setParentId(0);
    }

    /**
     * Inserts an empty folder, redraws the current adapter and scrolls to the last row.
     */
    private void createFolder() {
        this.database.open();
        NotesModel group = new NotesModel();
        group.setGroup(true);
        this.database.insert(group);
        this.database.close();
        refreshNoteList(true);
        this.dragSortListView.setSelection(this.displayedNotes.size() - 1);
    }

    /**
     * Turning modify mode on first calls setIsSharingList(false), which sets button visibility
     * itself, so the visibility set here must come after it. The two setters call each other only
     * with false, and the false branches make no further calls, so the recursion stops.
     */
    public void setIsModifyingList(boolean paramBoolean) {
        this.isModifyingList = paramBoolean;
        if (this.isModifyingList) {
            setIsSharingList(false);
            this.modify.setVisibility(View.GONE);
            this.cancel.setVisibility(View.VISIBLE);
            this.shareConfirm.setVisibility(View.GONE);
        } else {
            this.modify.setVisibility(View.VISIBLE);
            this.cancel.setVisibility(View.GONE);
            this.shareConfirm.setVisibility(View.VISIBLE);
        }
    }
    
    public void setIsSharingList(boolean paramBoolean) {
        this.isSharingList = paramBoolean;
        // Ticks from an earlier sharing session never carry over, since every call to this setter
        // clears them.
        this.sharedNotes.clear();
        if (this.isSharingList) {
            // Turning modify mode off makes the share button visible, which sharing mode relies on
            // to show its confirm button.
            setIsModifyingList(false);
            this.shareConfirm.setText(R.string.confirm);
            this.modify.setVisibility(View.GONE);
            this.cancel.setVisibility(View.VISIBLE);
        } else {
            this.shareConfirm.setText(R.string.share);
            this.modify.setVisibility(View.VISIBLE);
            this.cancel.setVisibility(View.GONE);
        }

    }

    private void toggleDeleteNoteButton(int paramInt) {
        
    
        // getChildAt counts only rows on screen, so the adapter position is offset by the first
        // visible position. Example: position 12 with row 10 first on screen gives child 2.
        Button removeButton = (Button) this.getListView().getChildAt(paramInt - this.getListView().getFirstVisiblePosition()).findViewById(R.id.click_remove);
        if (removeButton.getVisibility() == View.VISIBLE) {
            removeButton.setVisibility(View.INVISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }
        Log.d("NOTES", "toggleRemoveButton element at pos [" + paramInt);
    }
    
    private void openDeleteNoteDialog(View paramView, int paramInt)
    {
        // Builds a yes or no confirm popup whose title and message depend on whether the row is a
        // folder; the message is formatted with the note's name.
        final Note note = this.adapter.getItem(paramInt);
        LayoutInflater factory = this.getActivity().getLayoutInflater();
        PopupBuilder popupBuilder = new PopupBuilder(this.getActivity());
        if(note.isGroup()){
            popupBuilder.setTitle(this.getString(R.string.note_delete_folder_confirm_title));
        }
        else{
            popupBuilder.setTitle(this.getString(R.string.note_delete_note_confirm_title));
        }
        
        View popupContent = factory.inflate(R.layout.popup_notes_delete_confirm_content, null);
        TextView textView = (TextView)popupContent.findViewById(R.id.popup_notes_confirm);
        textView.setText(String.format(
                        note.isGroup() ? this.getActivity().getString(R.string.note_delete_folder_confirm) : this.getActivity().getString(R.string.note_delete_note_confirm),note.name));
        popupBuilder.setContent(popupContent);
        
        // Captured for the yes handler, which deletes the note at this row.
        final int position = paramInt;

        View popupFooter = factory.inflate(R.layout.popup_shared_footer_yes_no, null);
        popupBuilder.setFooter(popupFooter);
    
        final AlertDialog popupInstance = popupBuilder.create();
        popupFooter.findViewById(R.id.popup_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInstance.dismiss();
            }
        });
        popupFooter.findViewById(R.id.popup_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNote(note, position);
                popupInstance.dismiss();
            }
        });
        
        popupInstance.show();   

    }
    
    /**
     * Deletes the note, or a folder and all its children. Every later row's stored position is
     * lowered by the number of entries removed, including the hidden children of closed folders.
     * Edit mode then ends.
     */
    private void deleteNote(Note paramNote, int paramInt) {

        this.database.open();
        Log.d("NOTES", "onRemoveClick element at pos [" + paramInt + "] and id[" + paramNote.id + "]");

        
        List<Note> children;
        //si la note est un élément d'un dossier désactive l'élément du dossier.
        int childCounter = 1;
        if (!paramNote.isGroup()) {
            NoteChild noteChild = (NoteChild)paramNote;
            if(noteChild.group != null){
                // Only the in-memory folder list is updated; the note's own row is removed from
                // the database below.
                noteChild.group.children.remove(paramNote);
            }
        }
        //sinon supprime chaque élément du dossier
        else if(paramNote.isGroup() && (children = paramNote.getChildren()) != null){
            for(Note child : children){
                this.database.remove(child.id);
                childCounter++;
            }
        }
       
        //décale les positions
        for(int i = paramInt+1; i < this.displayedNotes.size(); i++){
            Note note = this.displayedNotes.get(i);
            NotesModel model = note.model;
            model.setPosition(model.getPosition() - childCounter);
            if(note.isGroup() && !this.openedFolders.contains(note) && (children = note.getChildren()) != null){
                for(Note child : children){
                    child.model.setPosition(child.model.getPosition()  - childCounter);
                    this.database.update(child.model);
                }
            }
            this.database.update(model);
        }
        
        this.database.remove(paramNote.id);
        this.database.close();
        forceRefreshNoteList();
        // true is passed on to the edit controller after a deletion; the drag listener passes
        // false.
        this.notesController.getEditNotesController().disableEditMode(true);
    }
    
    /**
     * ArrayAdapter puts each Note's toString, its name, into the notes_title view; getView then
     * sets icons, buttons and check boxes from the row type and the current modes.
     */
    private class NotesAdapter extends ArrayAdapter<Note> {

        public NotesAdapter(Context paramContext, List<Note> paramList) {
            super(paramContext, R.layout.fragment_notes_tabs_notes_list_item, R.id.notes_title, paramList);
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            View localView = super.getView(paramInt, paramView, paramViewGroup);
            Note note = getItem(paramInt);

            // Only newly inflated rows get a holder and listeners; recycled rows keep theirs. The
            // listeners look up the row's position at click time because a recycled view may be
            // showing another note.
            if ((localView != paramView) && (localView != null) && (note != null)) {
               ViewHolder localViewHolder = new ViewHolder();
                localViewHolder.title = ((TextView) localView.findViewById(R.id.notes_title));
                localViewHolder.groupImage = ((ImageView) localView.findViewById(R.id.notes_group_image));
                localViewHolder.groupOpenImage = ((ImageView) localView.findViewById(R.id.notes_group_open));
                localViewHolder.groupClosedImage = ((ImageView) localView.findViewById(R.id.notes_group_closed));
                localViewHolder.childImage = ((ImageView) localView.findViewById(R.id.notes_child_image));
                localViewHolder.handler = ((ImageView) localView.findViewById(R.id.drag_handle));
                localViewHolder.remove = (Button) localView.findViewById(R.id.click_remove);
                localViewHolder.share = (CheckBox) localView.findViewById(R.id.notes_share);

               
                
                localViewHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        int position = ListNotesFragment.this.dragSortListView.getPositionForView(paramView);
                        openDeleteNoteDialog(paramView, position);
                    }
                });

                localViewHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        int position = ListNotesFragment.this.dragSortListView.getPositionForView(paramView);
                        Note sharedNote = getItem(position);
                        if (((CheckBox) paramView).isChecked()) {
                            // Ticks are kept in sharedNotes rather than in the views, so they
                            // survive row recycling and count for rows scrolled off screen.
                            ListNotesFragment.this.sharedNotes.add(sharedNote);
                        } else {
                            ListNotesFragment.this.sharedNotes.remove(sharedNote);
                        }
                    }
                });

                localView.setTag(localViewHolder);
            }
            // Every bind resets the row state, because a recycled view carries over visibility and
            // check state from the note it showed before.
            ViewHolder localViewHolder = (ViewHolder) localView.getTag();
            //initialise la visibilité des images
            localViewHolder.remove.setVisibility(View.GONE);
            localViewHolder.share.setChecked(ListNotesFragment.this.sharedNotes.contains(note));
            localViewHolder.share.setVisibility(View.GONE);
           
            // A note without a title shows the default text followed by its stored position.
            if (note.name == null) {
                localViewHolder.title.setText(note.getDefaultText());
            }
            if (isModifyingList) {
                localViewHolder.remove.setVisibility(View.VISIBLE);
            } else {
                localViewHolder.remove.setVisibility(View.GONE);              
            }
            // Folder rows show the folder icon with an open or closed mark from openedFolders and
            // hide the drag handle. The share check box stays gone for folders.
            if (note.isGroup()) {
                localViewHolder.groupImage.setVisibility(View.VISIBLE);
                localViewHolder.childImage.setVisibility(View.GONE);
                localViewHolder.handler.setVisibility(View.INVISIBLE);
                if (ListNotesFragment.this.openedFolders.contains(note)) {
                    localViewHolder.groupOpenImage.setVisibility(View.VISIBLE);
                    localViewHolder.groupClosedImage.setVisibility(View.INVISIBLE);
                } else {
                    localViewHolder.groupClosedImage.setVisibility(View.VISIBLE);
                    localViewHolder.groupOpenImage.setVisibility(View.INVISIBLE);
                }
            } else {
                NoteChild noteChild = (NoteChild)note;
                // Inside a folder the folder image is INVISIBLE rather than GONE, so it still
                // takes space and the note appears indented.
                if (noteChild.group == null) {
                    localViewHolder.groupImage.setVisibility(View.GONE);
                }
                else {
                    localViewHolder.groupImage.setVisibility(View.INVISIBLE);
                }
                localViewHolder.childImage.setVisibility(View.VISIBLE);
                localViewHolder.handler.setVisibility(View.VISIBLE);
                localViewHolder.groupClosedImage.setVisibility(View.INVISIBLE);
                localViewHolder.groupOpenImage.setVisibility(View.INVISIBLE);
                if(isSharingList){
                    localViewHolder.share.setVisibility(View.VISIBLE);
                }else{
                    localViewHolder.share.setVisibility(View.GONE);
                }
            }
                        return localView;
        }
        
        private class ViewHolder {

            public ImageView groupClosedImage;
            public ImageView groupImage;
            public ImageView groupOpenImage;
            public ImageView childImage;
            public ImageView handler;
            public TextView title;
            public Button remove;
            public CheckBox share;
        }
    }

    /**
     * Wraps a NotesModel and copies its id, title, content and position. Equality and hash code
     * use the id, so set lookups match across rebuilt instances; subclasses also require the same
     * subclass.
     */
    protected abstract class Note {

            public int id;
            public String name;
            public String content;
            public NotesModel model;
            public int position;
            
            /**
             * A list only for folders; for plain notes it stays null and addChild does nothing.
             */
            protected List<Note> children;

            private Note(NotesModel paramNotesItem) {
                setNote(paramNotesItem);
            }

            /**
             * Used by the constructor and by refreshNoteList to update a shown row in place with
             * fresh database values.
             */
            public void setNote(NotesModel paramNotesItem) {
                this.id = paramNotesItem.getId();
                this.name = paramNotesItem.getTitle();
                this.content = paramNotesItem.getContent();
                this.position = paramNotesItem.getPosition();
                this.model = paramNotesItem;
            }

            public boolean equals(Object paramObject) {
                return ((paramObject instanceof Note)) && (((Note) paramObject).id == this.id);
            }

            public int hashCode() {
                return this.id;
            }
            public String toString() {
                return name;
            }
            public abstract boolean isDisplayed();

            public void addChild(Note child)
            {
                if (this.children != null)
                {
                    this.children.add(child);
                }
            }
            public List<Note> getChildren() {
                return children;
            }
            public abstract boolean isGroup();
            public abstract String getDefaultText();

        }

        protected class NoteChild extends Note {
          /**
           * The folder holding this note, or null for a top-level note.
           */
          protected Note group;

          public NoteChild(NotesModel paramNotesItem) {
            super(paramNotesItem);
          }
         
          public Note getGroup(){
              return group;
          }
          public boolean isDisplayed()
          {
            Note group = getGroup();
            return (group == null) || (ListNotesFragment.this.openedFolders.contains(group));
          }
          public boolean isGroup(){
              return false;
          }
          public boolean equals(Object paramObject)
          {
              return ((paramObject instanceof NoteChild)) && (((NoteChild) paramObject).id == this.id);
          }
          public String getDefaultText()
          {
              return ListNotesFragment.this.getString(R.string.new_note_default_text) + " " + position;
          }
        }

        protected class NoteGroup extends Note{

            public NoteGroup(NotesModel paramNotesItem) {
                super(paramNotesItem);
                this.children = new ArrayList<Note>();
            }

            public boolean isDisplayed()
            {
                // Folders are always top-level rows, so they are always shown.
                return true;
            }
            public boolean isGroup(){
                return true;
            }
            public boolean equals(Object paramObject)
            {
                return ((paramObject instanceof NoteGroup)) && (((NoteGroup) paramObject).id == this.id);
            }
            
            public String getDefaultText()
            {
                return ListNotesFragment.this.getString(R.string.new_folder_default_text) + " " + position;
            }
        }
       
}
