/*
 * Looks up twenty named child views in the main screen's layout and holds each as a final field,
 * so screen code can reach every widget without repeated lookups. Callers either inflate the
 * layout through one of the two inflate overloads or hand an existing root to bind; both paths end
 * in bind. Bind checks the views in a fixed order and builds the holder only when all of them are
 * found. If any is absent it throws NullPointerException naming the first missing ID, so the
 * holder never exists with a null field.
 */
package br.gov.drabetro.agenteti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.gov.drabetro.agenteti.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Implementing ViewBinding lets generic screen code ask for the root view through getRoot without
 * knowing the concrete field set.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; typed as NestedScrollView because bind casts
     * the root to that class before construction.
     */
    private final NestedScrollView rootView;
    /**
     * Each public field is final and non-null once an instance exists, because bind tests every
     * lookup result before calling the constructor.
     */
    public final MaterialButton activateButton;
    public final TextInputEditText activationCode;
    public final MaterialCardView activationPanel;
    public final MaterialCardView activePanel;
    public final TextView agentId;
    public final TextInputEditText department;
    public final MaterialButton diagnosticButton;
    public final TextInputEditText imei;
    public final MaterialButton infoButton;
    public final TextView lastSyncValue;
    public final TextView modelValue;
    public final TextInputEditText notes;
    public final TextInputEditText patrimony;
    public final TextView patrimonyValue;
    public final ProgressBar progress;
    public final TextInputEditText responsible;
    public final TextInputEditText serial;
    public final TextInputEditText server;
    public final TextView statusValue;
    public final MaterialButton syncButton;

    /**
     * Private so that bind is the only way in; the argument order here must match the call in bind
     * exactly, since several neighbouring parameters share a type and a swap would still compile.
     */
    private ActivityMainBinding(NestedScrollView rootView, MaterialButton activateButton, TextInputEditText activationCode, MaterialCardView activationPanel, MaterialCardView activePanel, TextView agentId, TextInputEditText department, MaterialButton diagnosticButton, TextInputEditText imei, MaterialButton infoButton, TextView lastSyncValue, TextView modelValue, TextInputEditText notes, TextInputEditText patrimony, TextView patrimonyValue, ProgressBar progress, TextInputEditText responsible, TextInputEditText serial, TextInputEditText server, TextView statusValue, MaterialButton syncButton) {
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.activationCode = activationCode;
        this.activationPanel = activationPanel;
        this.activePanel = activePanel;
        this.agentId = agentId;
        this.department = department;
        this.diagnosticButton = diagnosticButton;
        this.imei = imei;
        this.infoButton = infoButton;
        this.lastSyncValue = lastSyncValue;
        this.modelValue = modelValue;
        this.notes = notes;
        this.patrimony = patrimony;
        this.patrimonyValue = patrimonyValue;
        this.progress = progress;
        this.responsible = responsible;
        this.serial = serial;
        this.server = server;
        this.statusValue = statusValue;
        this.syncButton = syncButton;
    }

    /**
     * Returns the narrower NestedScrollView type instead of View, so callers can use scroll
     * methods without casting.
     */
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Shortcut for the case with no parent: the layout is inflated detached, so its root gets no
     * layout params from a container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When parent is given it supplies layout params for the root. When attachToParent is true,
     * parent must not be null, or addView fails after inflation has already run.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is always false here because LayoutInflater returns the parent instead of the
        // inflated root when attaching; adding the view by hand on the next lines keeps root
        // pointing at the layout's own top view for bind.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already inflated view, such as one set as an activity's content. The root must
     * be a NestedScrollView, but that cast only runs after all twenty lookups succeed, so a
     * missing child is reported before a wrong root type.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Receives the ID of the first view not found. Every failing branch assigns it and falls
        // through to the error at the end, while full success returns early, so it is always set
        // when read.
        int id;
        // The lookup returns null when no view under the root carries this ID. The assignment
        // casts the result to the declared widget type, so a view with the right ID but the wrong
        // class throws ClassCastException here rather than taking the null branch.
        MaterialButton activateButton = ViewBindings.findChildViewById(rootView, R.id.activateButton);
        if (activateButton == null) {
            id = R.id.activateButton;
        } else {
            // Lookups run in the same order as the fields and stop at the first gap: if
            // activateButton is found but activationCode is not, id becomes the activationCode ID
            // and none of the later eighteen views are searched.
            TextInputEditText activationCode = ViewBindings.findChildViewById(rootView, R.id.activationCode);
            if (activationCode == null) {
                id = R.id.activationCode;
            } else {
                MaterialCardView activationPanel = ViewBindings.findChildViewById(rootView, R.id.activationPanel);
                if (activationPanel == null) {
                    id = R.id.activationPanel;
                } else {
                    MaterialCardView activePanel = ViewBindings.findChildViewById(rootView, R.id.activePanel);
                    if (activePanel == null) {
                        id = R.id.activePanel;
                    } else {
                        TextView agentId = ViewBindings.findChildViewById(rootView, R.id.agentId);
                        if (agentId == null) {
                            id = R.id.agentId;
                        } else {
                            TextInputEditText department = ViewBindings.findChildViewById(rootView, R.id.department);
                            if (department == null) {
                                id = R.id.department;
                            } else {
                                MaterialButton diagnosticButton = ViewBindings.findChildViewById(rootView, R.id.diagnosticButton);
                                if (diagnosticButton == null) {
                                    id = R.id.diagnosticButton;
                                } else {
                                    // Field names follow the layout IDs exactly, so renaming an ID
                                    // in the layout means changing the field, the constructor
                                    // parameter, this lookup and the error branch together.
                                    TextInputEditText imei = ViewBindings.findChildViewById(rootView, R.id.imei);
                                    if (imei == null) {
                                        id = R.id.imei;
                                    } else {
                                        MaterialButton infoButton = ViewBindings.findChildViewById(rootView, R.id.infoButton);
                                        if (infoButton == null) {
                                            id = R.id.infoButton;
                                        } else {
                                            TextView lastSyncValue = ViewBindings.findChildViewById(rootView, R.id.lastSyncValue);
                                            if (lastSyncValue == null) {
                                                id = R.id.lastSyncValue;
                                            } else {
                                                TextView modelValue = ViewBindings.findChildViewById(rootView, R.id.modelValue);
                                                if (modelValue == null) {
                                                    id = R.id.modelValue;
                                                } else {
                                                    TextInputEditText notes = ViewBindings.findChildViewById(rootView, R.id.notes);
                                                    if (notes == null) {
                                                        id = R.id.notes;
                                                    } else {
                                                        TextInputEditText patrimony = ViewBindings.findChildViewById(rootView, R.id.patrimony);
                                                        if (patrimony == null) {
                                                            id = R.id.patrimony;
                                                        } else {
                                                            TextView patrimonyValue = ViewBindings.findChildViewById(rootView, R.id.patrimonyValue);
                                                            if (patrimonyValue == null) {
                                                                id = R.id.patrimonyValue;
                                                            } else {
                                                                // Unlike the Material widgets around it, this one is
                                                                // a plain ProgressBar, so only ProgressBar methods
                                                                // are available through the field.
                                                                ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
                                                                if (progress == null) {
                                                                    id = R.id.progress;
                                                                } else {
                                                                    TextInputEditText responsible = ViewBindings.findChildViewById(rootView, R.id.responsible);
                                                                    if (responsible == null) {
                                                                        id = R.id.responsible;
                                                                    } else {
                                                                        TextInputEditText serial = ViewBindings.findChildViewById(rootView, R.id.serial);
                                                                        if (serial == null) {
                                                                            id = R.id.serial;
                                                                        } else {
                                                                            TextInputEditText server = ViewBindings.findChildViewById(rootView, R.id.server);
                                                                            if (server == null) {
                                                                                id = R.id.server;
                                                                            } else {
                                                                                // Nesting depth grows with each required view;
                                                                                // adding a new required view means another level
                                                                                // here plus a matching constructor argument.
                                                                                TextView statusValue = ViewBindings.findChildViewById(rootView, R.id.statusValue);
                                                                                if (statusValue == null) {
                                                                                    id = R.id.statusValue;
                                                                                } else {
                                                                                    // Last lookup in the chain; reaching its else branch
                                                                                    // means all twenty views were found.
                                                                                    MaterialButton syncButton = ViewBindings.findChildViewById(rootView, R.id.syncButton);
                                                                                    if (syncButton == null) {
                                                                                        id = R.id.syncButton;
                                                                                    } else {
                                                                                        // The cast succeeds only if the layout's top element
                                                                                        // is a NestedScrollView; otherwise it throws
                                                                                        // ClassCastException even though every child was
                                                                                        // found.
                                                                                        return new ActivityMainBinding((NestedScrollView) rootView, activateButton, activationCode, activationPanel, activePanel, agentId, department, diagnosticButton, imei, infoButton, lastSyncValue, modelValue, notes, patrimony, patrimonyValue, progress, responsible, serial, server, statusValue, syncButton);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the numeric ID into its full resource name in package:type/entry form, so the
        // message names the view rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // For a layout lacking the serial field the message ends in id/serial, which points
        // directly at the layout entry to restore.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
