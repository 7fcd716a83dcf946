/*
 * Builds an AlertDialog.Builder with a title, a message and one, two or three buttons chosen by
 * ButtonTypt, and routes each button click to a DoSomething callback. The caller gets the builder
 * back and must call show() itself. Each click listener reads the doSomething field when the
 * button is pressed, not when the dialog is built. So SetOnDoSomething may be called after
 * ShowDia, as long as it runs before the user can click.
 */
package com.zyq.app.videohelp;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

@SuppressWarnings("all")
public class AlertDia {
    /**
     * Selects which buttons ShowDia adds: positive only, positive and negative, or all three.
     */
    public enum ButtonTypt{
        pos,
        pos_neg,
        pos_neg_neu
    }

    /**
     * Stays null until SetOnDoSomething is called; every listener dereferences it on click.
     */
    public DoSomething doSomething = null;

    /**
     * An inner, non-static class, so instances need an enclosing AlertDia and are created as
     * dia.new DoSomething(). Only the positive handler must be written; the negative and neutral
     * ones do nothing unless overridden.
     */
    abstract public class DoSomething {
        abstract void onPositiveButton();
        void onNegativeButton( ) {}
        void onNeutralButton() {}
    }

    public void SetOnDoSomething(DoSomething doSomething) {
        this.doSomething = doSomething;
    }

    /**
     * Labels for buttons that the type does not select are ignored; for example pos uses only
     * PosiName. A null type makes the switch throw NullPointerException.
     */
    public AlertDialog.Builder ShowDia(Context context, String Title, String Message, String PosiName, String NegeName, String NeuName, ButtonTypt type) {
        AlertDialog.Builder dia = null;

        switch (type) {
            case pos_neg_neu:
                dia = new AlertDialog.Builder(context)
                        .setTitle(Title)
                        .setMessage(Message)
                        .setPositiveButton(PosiName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onPositiveButton();
                            }
                        })
                        .setNegativeButton(NegeName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onNegativeButton();
                            }
                        })
                        .setNeutralButton(NeuName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onNeutralButton();
                            }
                        });
                break;
            case pos_neg:
                dia = new AlertDialog.Builder(context)
                        .setTitle(Title)
                        .setMessage(Message)
                        .setPositiveButton(PosiName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onPositiveButton();
                            }
                        })
                        .setNegativeButton(NegeName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onNegativeButton();
                            }
                        });
                break;
            case pos:
                dia = new AlertDialog.Builder(context)
                        .setTitle(Title)
                        .setMessage(Message)
                        .setPositiveButton(PosiName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSomething.onPositiveButton();
                            }
                        });
                break;
            default:
                break;
        }

        return dia;
    }
}
