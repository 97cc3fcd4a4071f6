/*
 * Plain holder for an id, a start and an end value, and a text. All four fields are public and
 * mutable, and the constructor assigns them without checking their order or range.
 */
package com.daltalix.tenstherapy.model;

public class Segment {
     public  int id;
     public int start;
     public int end;
     public String text;

     public Segment(int id,int start,int end,String text){
          this.id=id;
          this.start=start;
          this.end=end;
          this.text=text;
     }

}
