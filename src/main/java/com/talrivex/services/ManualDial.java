package com.talrivex.services;

import com.talrivex.services.service.ui.DialerActivity;

/**
 * The keypad that Main's keypad button opens. It is the dial screen itself.
 */
public class ManualDial extends DialerActivity {
}
