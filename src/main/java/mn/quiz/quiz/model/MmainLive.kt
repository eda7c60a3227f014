/*
 * Plain mutable holder of four strings: id, name, image and url.
 */
package mn.quiz.quiz.model

class MmainLive (var id: String, var name:String, var img: String, var url: String) {

}
