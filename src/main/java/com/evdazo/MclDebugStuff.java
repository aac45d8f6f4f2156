package com.evdazo;

public class MclDebugStuff
{
}
