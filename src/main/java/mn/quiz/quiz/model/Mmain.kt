/*
 * Plain mutable holder for an id, text, integer count, color and description.
 */
package mn.quiz.quiz.model

class Mmain (var id: String, var txt:String, var count: Int, var color: String, var desc: String) {

}
