/*
 * Keeps a navigation history of context controllers for the personal workspace. The visible
 * controller is held apart in current, and earlier ones sit on a stack beneath it. push moves the
 * current one onto the stack before replacing it, pop brings back the top one, and start seeds the
 * history with a free-documents controller. The page-change callbacks do nothing.
 */
package com.welvitia.workspaces.personal;

import android.support.v4.view.ViewPager;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.freedocuments.FreeDocumentsController;
import com.welvitia.workspaces.IWorkspaceController;
import com.welvitia.workspaces.IWorkspaceNavigationStackController;

import java.util.Stack;

public class PersonalWorkspaceNavigationStackController
    implements IWorkspaceNavigationStackController, ViewPager.OnPageChangeListener {

    /**
     * Earlier controllers with the most recent on top; the current controller is never on this
     * stack while it is current.
     */
    private Stack<AbstractBaseContextController> stack;

    private AbstractBaseContextController current;

    private PersonalWorkspaceController workspaceController;

    private PersonalWorkspaceNavigationAdapter adapter;

    public PersonalWorkspaceNavigationStackController(PersonalWorkspaceController workspaceController){
        this.workspaceController = workspaceController;
        adapter = new PersonalWorkspaceNavigationAdapter(this);
        stack = new Stack<AbstractBaseContextController>();
    }

    public void push(AbstractBaseContextController newContextController){

        // The first push after construction or clear only sets current, because a null current is
        // never stacked.
        if (current != null)
            stack.push(current);

        current = newContextController;
    }

    public AbstractBaseContextController pop(){

        // Throws EmptyStackException when there is no history, so check hasHistory first; the
        // replaced current controller is dropped.
        current = stack.pop();

        return current;
    }

    public Boolean hasHistory(){

        return stack.size() > 0;
    }

    public AbstractBaseContextController getCurrent(){
        return current;
    }

    public IWorkspaceController getWorkspace() {
        return workspaceController;
    }

    public void start() {
        push(new FreeDocumentsController());
    }

    /**
     * Counts the current controller plus the history: after three pushes the stack holds two and
     * this returns 3.
     */
    public int getSize(){
        if(current == null)
            return 0;
        else
            return stack.size() + 1;
    }

    public PersonalWorkspaceNavigationAdapter getAdapter(){
        return adapter;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {

    }

    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void clear(){
        // Returns to the empty state, so getSize gives 0 and getCurrent gives null until the next
        // push.
        current = null;
        stack.clear();
    }
}
