/*
 * Keeps two stacks of change commands, each a closure that undoes and redoes one change through a
 * HandwringListerner. Recording a change pushes it on the undo stack, drops the oldest one past
 * the limit and empties the redo stack. Undo and redo run the newest command and move it to the
 * other stack. The per-page forms pick the newest command tagged with that page or with no page,
 * and nothing is undone or redone until a listener is set.
 */
package com.nj.wellsign.young.quill.jtar.data.undo;

import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.HandwringListerner;
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.Stroke;

import java.util.LinkedList;

/**
 * Records the changes made to pages (graphics and strokes added or removed, pages added or
 * removed) and undoes or redoes them through the host screen.
 */
public class UndoManager {
    /**
     * With 50 commands stored, recording a 51st drops the oldest, so at most 50 changes can be
     * undone.
     */
    private static final int LIMIT = 50;

    private abstract static class Command {
        /** Index of the page changed, or -1 when not known. */
        int pageIndex = -1;

        abstract void undo(HandwringListerner l);

        abstract void redo(HandwringListerner l);
    }

    private final LinkedList<Command> undoStack = new LinkedList<>();
    private final LinkedList<Command> redoStack = new LinkedList<>();
    /**
     * Carries out every undo and redo; destory sets it back to null.
     */
    private HandwringListerner handwringListerner;

    private UndoManager() {
    }

    public static UndoManager newInstance() {
        return new UndoManager();
    }

    public void setHandwringListerner(HandwringListerner listener) {
        handwringListerner = listener;
    }

    public HandwringListerner getHandwringListerner() {
        return handwringListerner;
    }

    /**
     * Any new change empties the redo stack, because the undone changes no longer follow from the
     * current state.
     */
    private void record(Command command) {
        undoStack.addLast(command);
        if (undoStack.size() > LIMIT) {
            undoStack.removeFirst();
        }
        redoStack.clear();
    }

    /**
     * A graphics drawn by the user: the host adds it to the page (through the listener) and the
     * change is recorded.
     */
    public void doGraphicsCreate(final Page page, final Graphics graphics, int pageIndex) {
        // Recording first makes the new command the last one on the undo stack, so the next line
        // tags that command with the page. The listener then adds the graphics; without a listener
        // the change is only recorded.
        onGraphicsCreateListener(page, graphics);
        undoStack.getLast().pageIndex = pageIndex;
        if (handwringListerner != null) {
            handwringListerner.add(page, graphics);
        }
    }

    /**
     * Records a change the caller has already made itself; the command keeps page index -1.
     */
    public void onGraphicsCreateListener(final Page page, final Graphics graphics) {
        record(new Command() {
            void undo(HandwringListerner l) {
                l.remove(page, graphics);
            }

            void redo(HandwringListerner l) {
                l.add(page, graphics);
            }
        });
    }

    public void onGraphicsEraseListener(final Page page, final Graphics graphics) {
        record(new Command() {
            void undo(HandwringListerner l) {
                l.add(page, graphics);
            }

            void redo(HandwringListerner l) {
                l.remove(page, graphics);
            }
        });
    }

    public void onStrokesCreateListener(final Page page, final LinkedList<Stroke> strokes) {
        // -1 marks the page as unknown, which the per-page undo and redo treat as matching any
        // page.
        onStrokesCreateListener(page, strokes, -1);
    }

    public void onStrokesCreateListener(final Page page, final LinkedList<Stroke> strokes, int pageIndex) {
        // The list is copied so that later changes to the caller's list do not alter which strokes
        // undo and redo touch; the strokes themselves are shared.
        final LinkedList<Stroke> copy = new LinkedList<>(strokes);
        Command command = new Command() {
            void undo(HandwringListerner l) {
                l.remove(page, copy);
            }

            void redo(HandwringListerner l) {
                l.add(page, copy);
            }
        };
        command.pageIndex = pageIndex;
        record(command);
    }

    public void onStrokesEraseListener(final Page page, final LinkedList<Stroke> strokes) {
        final LinkedList<Stroke> copy = new LinkedList<>(strokes);
        record(new Command() {
            void undo(HandwringListerner l) {
                l.add(page, copy);
            }

            void redo(HandwringListerner l) {
                l.remove(page, copy);
            }
        });
    }

    public void onPageInsertListener(final Page page, final int index) {
        record(new Command() {
            void undo(HandwringListerner l) {
                l.remove(page, index);
            }

            void redo(HandwringListerner l) {
                l.add(page, index);
            }
        });
    }

    public void onPageDeleteListener(final Page page, final int index) {
        record(new Command() {
            void undo(HandwringListerner l) {
                l.add(page, index);
            }

            void redo(HandwringListerner l) {
                l.remove(page, index);
            }
        });
    }

    public boolean haveUndo() {
        return !undoStack.isEmpty();
    }

    public boolean haveRedo() {
        return !redoStack.isEmpty();
    }

    public boolean undo() {
        // Without a listener both stacks stay as they are and false is returned.
        if (undoStack.isEmpty() || handwringListerner == null) {
            return false;
        }
        Command command = undoStack.removeLast();
        command.undo(handwringListerner);
        redoStack.addLast(command);
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty() || handwringListerner == null) {
            return false;
        }
        Command command = redoStack.removeLast();
        command.redo(handwringListerner);
        undoStack.addLast(command);
        return true;
    }

    /** Undoes the last change made on the page with the index. */
    public boolean undo(int pageIndex) {
        Command command = last(undoStack, pageIndex);
        if (command == null || handwringListerner == null) {
            return false;
        }
        // The command may sit below newer commands of other pages; only it is taken out, and those
        // keep their order.
        undoStack.remove(command);
        command.undo(handwringListerner);
        redoStack.addLast(command);
        return true;
    }

    /** Redoes the last undone change of the page with the index. */
    public boolean redo(int pageIndex) {
        Command command = last(redoStack, pageIndex);
        if (command == null || handwringListerner == null) {
            return false;
        }
        redoStack.remove(command);
        command.redo(handwringListerner);
        undoStack.addLast(command);
        return true;
    }

    private static Command last(LinkedList<Command> stack, int pageIndex) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Command command = stack.get(i);
            // Scans from newest to oldest, and a command with a negative page index matches every
            // page: with [A on page 2, B on -1, C on page 3], undo(2) picks B, not A.
            if (command.pageIndex == pageIndex || command.pageIndex < 0) {
                return command;
            }
        }
        return null;
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * After this, undo and redo return false until a listener is set again.
     */
    public void destory() {
        clear();
        handwringListerner = null;
    }
}
