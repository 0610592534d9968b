/*
 * Shows a program's courses in a list alongside a strip of headers, and keeps the two linked:
 * tapping a header scrolls the course list, and scrolling the list reports a position to the
 * program view model. State from the program view model fills both adapters and, once loading
 * ends, tells the activity-scoped home view model. A course result opens the content dialog,
 * sometimes after an alert. Program events from the home view model's flow become program actions
 * while the view is started. onViewCreated wires everything to the view lifecycle, and
 * onDestroyView undoes it.
 */
package com.daltaza.presentation.fragment.main_module.get_program

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.home.HomeViewEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel

import kotlinx.coroutines.launch

import lambda.Course
import lambda.CourseAdapter
import lambda.CourseStatus
import lambda.CustomAlertDialog
import lambda.FragmentGetProgramBinding
import lambda.GetCourseContentFragment
import lambda.GetProgramViewModel
import lambda.GetProgramsFragment
import lambda.ProgramHeaderAdapter
import lambda.UrlOpener

class GetProgramFragment : BaseGetProgramFragment(R.layout.fragment_get_program) {

    private val programViewModel: GetProgramViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()
    private var binding: FragmentGetProgramBinding? = null
    private var selectedCourse: Course? = null

    /**
     * One dialog instance serves every course opened from this fragment, and onPause dismisses it
     * when it is added.
     */
    private val contentDialog: GetCourseContentFragment = GetCourseContentFragment()

    /**
     * The title lambda runs each time the adapter asks, so headers pick up the latest brand color.
     * A tapped header index scrolls the course list there, and does nothing once the binding is
     * null.
     */
    private val headerAdapter = ProgramHeaderAdapter(
        { this.viewModelTitle },
    ) { index ->
        binding?.programContent?.coursesRecycler?.smoothScrollToPosition(index)
    }

    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int,
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Any layout manager other than LinearLayoutManager gives a null index, which is
                // sent below as position 0.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // Scrolling back reports the leading item, scrolling forward the trailing one
                val index =
                    if (dx < 0) {
                        layoutManager?.findFirstVisibleItemPosition()
                    } else {
                        layoutManager?.findLastVisibleItemPosition()
                    }
                // Each scroll event sends an action, so a fling sends many positions in a row,
                // e.g. 3, 4, 5 as trailing items come into view.
                this@GetProgramFragment.programViewModel.onAction(ProgramAction.Scroll(index ?: 0))
            }
        }

    private val courseAdapter =
        CourseAdapter(
            { viewModelTitle },
            { course ->
                selectedCourse = course
                // An expired course, or one with null or empty content, is first resolved through
                // the view model, and its answer arrives in courseResult. A current course with
                // content opens at once.
                if (course.status == CourseStatus.EXPIRED ||
                    course.content.isNullOrEmpty()
                ) {
                    this@GetProgramFragment.programViewModel.onAction(
                        ProgramAction.Course(course.id),
                    )
                    return@CourseAdapter
                }
                showCourseContent(course)
            },
        )

    private fun openCatchUpUrl() {
        UrlOpener.openUrl(
            requireContext(),
            getString(R.string.catch_up_url),
        )
    }

    private fun observeTitle() {
        homeViewModel.getBrandColorLiveData().observe(viewLifecycleOwner) {
            binding?.title = it
        }
    }

    /**
     * The change button and the title both open the program picker, and both catch-up buttons open
     * the same URL.
     */
    private fun setClickListeners(binding: FragmentGetProgramBinding) {
        binding.changeProgramButton.setOnClickListener {
            showPrograms()
        }
        binding.programTitle.setOnClickListener {
            showPrograms()
        }
        binding.firstCatchUp.catchUpButton.setOnClickListener {
            openCatchUpUrl()
        }
        binding.secondCatchUp.catchUpButton.setOnClickListener {
            openCatchUpUrl()
        }
    }

    private fun setupRecycler(binding: FragmentGetProgramBinding) {
        binding.programContent.let {
            it.coursesRecycler.setAdapter(courseAdapter)
            it.coursesRecycler.addOnScrollListener(scrollListener)
            // Tells the RecyclerView that adapter changes do not alter its own size, so it can
            // skip some re-layout on updates.
            it.coursesRecycler.setHasFixedSize(true)
            it.headersRecycler.setAdapter(headerAdapter)
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismissing only when added keeps the reused dialog from staying open while the screen is
        // paused.
        if (contentDialog.isAdded) {
            contentDialog.dismiss()
        }
    }

    /**
     * The adapters outlive the view, so they let go of its recyclers, and the binding is dropped;
     * taps and titles arriving later find it null and do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.programContent?.let {
            it.coursesRecycler.setAdapter(null)
            it.headersRecycler.setAdapter(null)
        }
        binding = null
    }

    private fun showCourseContent(course: Course) {
        // The dialog is shown in the child fragment manager, so it belongs to this fragment, and
        // the chosen course goes out through the home view model's events.
        contentDialog.show(childFragmentManager, "GetCourseContentFragment")
        homeViewModel.sendEvent(HomeEvent.CourseContent.OpenCourse(course))
    }

    private fun showPrograms() {
        GetProgramsFragment().show(childFragmentManager, "GetProgramsFragment")
        // With no state yet, the picker gets an empty checked list and category 0L. The program
        // list is whatever the home view model holds, which may be null.
        val checked =
            programViewModel.state.value?.checkedPrograms
                ?: emptyList()
        val categoryId =
            programViewModel.state.value?.categoryId
                ?: 0L
        val programs = homeViewModel.getItems().value
        homeViewModel.sendEvent(HomeEvent.ProgramSelection.Programs(checked, categoryId, programs))
    }

    private fun showSleepyAlertDialog(onClick: () -> Unit) {
        val dialog = CustomAlertDialog(
            requireContext(),
            getString(R.string.home_alert_sleepy_message),
            getString(R.string.home_alert_sleepy_sub_message),
            R.drawable.image_badge,
        )
        // Back and outside taps do not close the alert, and onClick runs only through the confirm
        // listener.
        dialog.setCancelable(false)
        dialog.setOnConfirmListener { onClick() }
        dialog.create().show()
    }

    private fun collectSharedEvents() =
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view's lifecycle: it stops below STARTED, starts again on
            // return, and ends with the view.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                homeViewModel.getEventFlow().collect { event ->
                    // Only program events from the home screen are forwarded to this screen
                    if (event is HomeEvent.ProgramEvent) {
                        when (event) {
                            is HomeEvent.ProgramEvent.Open -> programViewModel.onAction(ProgramAction.Open(event.programId))
                            HomeEvent.Refresh -> programViewModel.onAction(ProgramAction.Refresh)
                            is HomeEvent.Toast -> programViewModel.onAction(ProgramAction.Toast(event.message))
                            is HomeEvent.Error -> programViewModel.onAction(ProgramAction.Error(event.title, event.message))
                            is HomeEvent.ProgramEvent.Retry -> programViewModel.onAction(ProgramAction.Retry(event.programId))
                        }
                    }
                }
            }
        }

    private fun observeViewModelState() {
        programViewModel.state.observe(viewLifecycleOwner) {
            // An error wins over everything else. It is passed on as a message, and the adapters
            // keep their previous lists.
            if (it.error != null) {
                homeViewModel.sendAction(HomeAction.Message(it.error))
                return@observe
            }
            if (it.isLoading) {
                return@observe
            } else {
                // Each loaded state writes its employee id into the activity's intent under
                // "employee_id". A null intent skips this without failing.
                requireActivity().intent?.putExtra(
                    "employee_id",
                    it.employeeId,
                )
            }
            homeViewModel.onEvent(HomeViewEvent.LoadingCompleted)
            homeViewModel.sendAction(HomeAction.Loading)
            // submitList followed by notifyDataSetChanged rebinds every course row, even when the
            // new list equals the old one.
            courseAdapter.submitList(it.courses)
            headerAdapter.submitList(it.headers)
            courseAdapter.notifyDataSetChanged()
        }

        programViewModel.courseResult.observe(viewLifecycleOwner) {
            // Data and error are checked separately, so a result that carries both refreshes and
            // opens the course and also shows the message.
            if (it != null) {
                if (it.data != null) {
                    homeViewModel.sendEvent(HomeEvent.Refresh)
                    // selectedCourse holds the course last tapped in the course adapter; a view
                    // made again (a rotation) before the result came has none and takes the
                    // result's course. An expired one shows the alert first and opens its content
                    // only on confirm; others open at once.
                    if (selectedCourse == null) selectedCourse = it.data
                    if (CourseStatus.EXPIRED == selectedCourse!!.status) {
                        showSleepyAlertDialog {
                            showCourseContent(selectedCourse!!)
                        }
                    } else {
                        showCourseContent(selectedCourse!!)
                    }
                }
                if (it.error != null) {
                    homeViewModel.sendAction(HomeAction.Message(it.error))
                }
            }
        }
    }

    /**
     * This getter is read on every access rather than stored, so the adapter lambdas always see
     * the home view model's latest value.
     */
    private val viewModelTitle: String
        get() = homeViewModel.getLastBrandColor()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is assigned before the observers start, because the title observer and the
        // header click write through it.
        binding = FragmentGetProgramBinding.bind(view)
        binding?.let {
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = programViewModel
            it.firstCatchUp.viewModel = programViewModel
            it.secondCatchUp.viewModel = programViewModel
            // Every observer and the event collector use viewLifecycleOwner, so a recreated view
            // registers fresh ones without duplicates from the old view.
            observeTitle()
            setupRecycler(it)
            setClickListeners(it)
            observeViewModelState()
            collectSharedEvents()
        }
    }
}
