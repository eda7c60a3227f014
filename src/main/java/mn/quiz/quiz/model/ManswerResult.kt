/*
 * Plain mutable holder for a name, count, color string and integer percent.
 */
package mn.quiz.quiz.model

class ManswerResult (var name: String, var count:Int, var color:String, var percent:Int) {

}
