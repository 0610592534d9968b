/*
 * Binds the programme screen to GetProgramViewModel. The title text follows the view model's
 * state, while the nested ProgramContent and CatchUp holders give access to the two recyclers and
 * the two catch-up buttons. setViewModel observes with the stored lifecycle owner, so
 * setLifecycleOwner must be called first. The title field is only stored and returned; the shown
 * title comes from the state instead.
 */
package lambda;

import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentGetProgramBinding implements ViewBinding {
  private final View root;
  public final TextView programTitle;
  public final View changeProgramButton;
  public final ProgramContent programContent;
  public final CatchUp firstCatchUp;
  public final CatchUp secondCatchUp;
  private LifecycleOwner lifecycleOwner;
  private GetProgramViewModel viewModel;
  private String title;

  /** The programme's header strip and courses list. */
  public static final class ProgramContent {
    public final RecyclerView headersRecycler;
    public final RecyclerView coursesRecycler;

    /**
     * Looks its recyclers up inside the programContent view, not the whole screen, so their ids
     * only need to exist in that sub-layout.
     */
    ProgramContent(View root) {
      headersRecycler = root.findViewById(R.id.headersRecycler);
      coursesRecycler = root.findViewById(R.id.coursesRecycler);
    }
  }

  /** A catch-up button. */
  public static final class CatchUp {
    public final View catchUpButton;
    private GetProgramViewModel viewModel;

    /**
     * The view model set on a catch-up holder is only stored; no view of the button reads it, and
     * each holder keeps its own apart from the screen's.
     */
    CatchUp(View button) { catchUpButton = button; }

    public GetProgramViewModel getViewModel() { return viewModel; }

    public void setViewModel(GetProgramViewModel viewModel) { this.viewModel = viewModel; }
  }

  private FragmentGetProgramBinding(View root) {
    this.root = root;
    programTitle = root.findViewById(R.id.programTitle);
    changeProgramButton = root.findViewById(R.id.changeProgramButton);
    programContent = new ProgramContent(root.findViewById(R.id.programContent));
    firstCatchUp = new CatchUp(root.findViewById(R.id.firstCatchUp));
    secondCatchUp = new CatchUp(root.findViewById(R.id.secondCatchUp));
  }

  @Override public View getRoot() { return root; }

  public static FragmentGetProgramBinding bind(View root) { return new FragmentGetProgramBinding(root); }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public GetProgramViewModel getViewModel() { return viewModel; }

  /** The title shows the programme's name. */
  public void setViewModel(GetProgramViewModel viewModel) {
    this.viewModel = viewModel;
    viewModel.getState().observe(lifecycleOwner, state -> programTitle.setText(state.getProgramName()));
  }

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title = title; }
}
