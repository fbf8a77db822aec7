package app.gallery.host;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shared click listener where which picks both the action and the type of target. A which that
 * does not match the target's class fails with ClassCastException on click.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int which;
    public final Object target;

    public ClickHandler(
            final Object target,
            final int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final Object owner = this.target;
        switch (this.which) {
            case 0:
                {
                    // Report the tap to Flutter in a new coroutine
                    final v4.e_2 dispatcher = o4.F_2.a;
                    o4.x_2.o(o4.x_2.a(t4.n_2.a), null, new GalleryTapSender((PageViewHolder) owner, null), 3);
                    return;
                }
            case 1:
                ((com.google.android.material.datepicker.m_2) owner).U();
                // Reaching this line throws NullPointerException, so this case never returns
                // normally.
                throw null;
            case 2:
                {
                    final g3.d_2 delegate = (g3.d_2) owner;
                    final EditText editText = delegate.i;
                    // Nothing happens when the field is absent. q() runs only after the text has
                    // been cleared.
                    if (editText != null) {
                        final Editable text = editText.getText();
                        if (text != null) {
                            text.clear();
                        }
                        delegate.q();
                    }
                    return;
                }
            case 3:
                ((g3.j) owner).u();
                return;
            case 4:
                {
                    // Toggle password visibility while keeping the cursor position
                    final g3.u_2 delegate = (g3.u_2) owner;
                    final TextView textView = delegate.f;
                    if (textView != null) {
                        // The cursor is read before the transformation method is swapped so it can
                        // be put back. A value of -1 means no selection, and it is not restored.
                        final int selectionEnd = textView.getSelectionEnd();
                        final TextView current = delegate.f;
                        if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            delegate.f.setTransformationMethod(null);
                        } else {
                            delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selectionEnd >= 0) {
                            delegate.f.setSelection(selectionEnd);
                        }
                        delegate.q();
                    }
                    return;
                }
            case 5:
                {
                    final z1.t_2 controlView = (z1.t_2) owner;
                    controlView.k(!controlView.D0);
                    return;
                }
            case 6:
                {
                    final z1.t_2 controlView = ((z1.g_2) owner).g;
                    final l0.O_2 player = controlView.B0;
                    // With no player, or when h(29) is false, nothing changes and the menu stays
                    // open.
                    if (player != null && ((O3.k) player).h(29)) {
                        // The parameters are copied into a builder and replaced as a whole, never
                        // edited in place.
                        final L0.j parameters = ((s0.B_2) controlView.B0).L();
                        final l0.O_2 currentPlayer = controlView.B0;
                        parameters.getClass();
                        final L0.i_2 builder = new L0.i_2(parameters);
                        builder.a(1);
                        builder.i(1);
                        final L0.j newParameters = new L0.j(builder);
                        ((s0.B_2) currentPlayer).Z(newParameters);
                        // The menu text is updated only after the new parameters have been
                        // applied.
                        final String string = controlView.getResources().getString(2131886175);
                        controlView.x.e[1] = string;
                        controlView.C.dismiss();
                    }
                    return;
                }
            case 7:
                {
                    final z1.m_2 adapter = (z1.m_2) owner;
                    final int position = adapter.b();
                    final z1.t_2 controlView = adapter.x;
                    final View anchor = controlView.R;
                    // Positions 0 and 1 open their sub-menus anchored to R. Any other position
                    // only dismisses the menu.
                    if (position == 0) {
                        anchor.getClass();
                        controlView.d(controlView.y, anchor);
                    } else if (position == 1) {
                        anchor.getClass();
                        controlView.d(controlView.A, anchor);
                    } else {
                        controlView.C.dismiss();
                    }
                    return;
                }
            case 8:
                {
                    final z1.t_2 controlView = ((z1.g_2) owner).g;
                    final l0.O_2 player = controlView.B0;
                    // Same guard and copy-then-replace flow as case 6, with different builder
                    // settings. The menu text is left unchanged here.
                    if (player != null && ((O3.k) player).h(29)) {
                        final L0.j parameters = ((s0.B_2) controlView.B0).L();
                        final l0.O_2 currentPlayer = controlView.B0;
                        parameters.getClass();
                        final L0.i_2 builder = new L0.i_2(parameters);
                        builder.a(3);
                        builder.v = -3;
                        builder.g();
                        builder.u = 0;
                        final L0.j newParameters = new L0.j(builder);
                        ((s0.B_2) currentPlayer).Z(newParameters);
                        controlView.C.dismiss();
                    }
                    return;
                }
            default:
                {
                    final z1.y_2 animations = (z1.y_2) owner;
                    // g() always runs first. A view whose id matches neither branch only gets g().
                    animations.g();
                    if (view.getId() == 2131362023) {
                        animations.q.start();
                    } else if (view.getId() == 2131362022) {
                        animations.r.start();
                    }
                    return;
                }
        }
    }
}
