package com.zenrera.hdearth.fragment;

/**
 * The VIP offer the home tab shows once to non-VIP users; the same dialog as PayDialogFragment.
 */
public class PayTipDialogFragment extends PayDialogFragment {
}
