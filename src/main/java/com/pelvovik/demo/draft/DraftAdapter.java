package com.pelvovik.demo.draft;


public class DraftAdapter  {
}
